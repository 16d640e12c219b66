/*
 * Wraps an image resource that is loaded on first draw and cut into a grid of equal frames,
 * columns wide and rows high. Every draw method calls load while nothing is loaded and draws only
 * if that succeeds, so a missing resource is retried on each call and draws nothing. Frame drawing
 * clips to one cell and shifts the whole sheet so that cell lands on the target point. The aligned
 * variants first place the image relative to the static screen size.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {

    public Image image;
    private String path;
    public Image alternateImage = null;

    public int frameWidth = 1;
    public int frameHeight = 1;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public boolean loaded; 
    private boolean alternating=false;

    private int columns = 1;
    private int rows = 1;

    /**
     * Shared by every instance and added to all drawing coordinates, so changing them moves
     * everything drawn through this class.
     */
    public static int offsetX = 0, offsetY = 0;

    public static int screenWidth = 176, screenHeight=208;


    public Image2(String path, int columns, int rows, boolean load) {
        super();
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        this.image = null;
        this.loaded = false;
        if(load){
        	this.load();
        }
    }




    public void unload() {
	this.image = null;
        if(this.alternateImage!=null){
	    this.alternateImage = null;
            this.alternating = false;
            this.rows = this.rows>>1;
        }
	this.loaded = false;
    }


    public void drawAligned(Graphics g,int x,int y,int align){
	if(!loaded){
	    this.load();
	}
	if(loaded){
	    int rx=0;
	    int ry=0;
	    // Later checks override earlier ones: bit 32 aligns to the bottom, bit 8 to the right, bit
	    // 2 centres horizontally and bit 1 vertically, all against the static screen size. With
	    // screenWidth 176 and frameWidth 32, bit 2 gives rx = 72.
	    if((align & 32)!=0){
		ry = screenHeight-frameHeight;
	    }
	    if((align & 8)!=0){
		rx = screenWidth - frameWidth;
	    }
	    if((align & 2)!=0){
		rx = (screenWidth - frameWidth)/2;
	    }
	    if((align & 1)!=0){
		ry = (screenHeight - frameHeight)/2;
	    }
	    this.draw(g,rx+x,ry+y);
	} 
    }






    public void draw(Graphics g, int x, int y) {
	if (!loaded) {
	    this.load();
	}
	if(loaded){
	    g.drawImage(this.image, x+offsetX, y+offsetY, 0);
	}
    }




    public void drawFrame(Graphics g, int x, int y, int frame) {
        boolean drawFromAlt = false;
        if (this.alternating) {
            // Frames in the upper half of the index range come from alternateImage: with 4 columns
            // and 4 rows, start is 8, so frame 10 becomes frame 2 of the alternate sheet.
            int start = (columns * rows) >> 1;
            if (frame >= start) {
                frame -= start;
                drawFromAlt = true;
            }
        }

	if (!loaded) {
	    this.load();
	}
	if(loaded){

	    g.setClip(x + offsetX, y + offsetY, frameWidth, frameHeight);

	    int stripLeft = (frame % this.columns);
	    if (stripLeft < 0) {
		stripLeft = -stripLeft;
            }
	    // For example, columns 4, frameWidth 16 and frame 6 give column 2 and row 1, so the sheet
	    // is drawn 32 pixels left of x and one frameHeight above y, putting that cell under the
	    // clip.
	    stripLeft = x - stripLeft * frameWidth;

	    int stripTop = y - (frame / this.columns) * frameHeight;

	    if(drawFromAlt){
		g.drawImage(this.alternateImage, stripLeft + offsetX, stripTop + offsetY, 0);
	    }else{
		g.drawImage(this.image, stripLeft + offsetX, stripTop + offsetY, 0);
	    }
	}

    }
    


    public void drawFrameAligned(Graphics g, int x, int y, int frame, int align) {
	if (!loaded) {
	    this.load();
	}
	if(loaded){
	    int rx=0;
	    int ry=0;
	    if((align & 32)!=0){
		ry = screenHeight-frameHeight;
	    }
	    if((align & 8)!=0){
		rx = screenWidth - frameWidth;
	    }
	    if((align & 2)!=0){
		rx = (screenWidth - frameWidth)/2;
	    }
	    if((align & 1)!=0){
		ry = (screenHeight - frameHeight)/2;
	    }
	    this.drawFrame(g,rx+x,ry+y,frame);
	}
    }




    public boolean load() {
	try {
	    this.image = Image.createImage(this.path);
	    this.imageWidth = this.image.getWidth();
	    this.imageHeight = this.image.getHeight();
	    // Integer division drops leftover pixels: a 100-pixel-wide image with 3 columns gives
	    // frames 33 wide.
	    this.frameWidth = this.imageWidth / this.columns;
	    this.frameHeight = this.imageHeight / this.rows;
	    this.loaded = true;
	} catch (Exception ex) {
	    this.loaded = false;
	}
	return this.loaded;
    }



}
