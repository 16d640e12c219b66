/*
 * Renders text from a bitmap font sheet laid out as 13 cells across and 6 down, and holds the
 * lines of one language section read from a text resource. The constructor picks the locale, loads
 * the font image, derives cell size and advances, reads the section through loadText and then
 * precomputes each line's pixel width for alignment. All drawing goes through drawString, which
 * maps each character to a cell index, clips to that cell and draws the sheet shifted so the cell
 * lands at the pen position.
 */
package game;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut {

    Image fontImage;
    public int boxWidth, boxHeight;
    public int charWidth;
    int charHeight;
    public int charAdvance, lineHeight;
    int spacing = 0, extraLineSpacing = 0;
    public int lineCount;
    int spaceWidth = 0;
    
    public String[] lines;
    public String text;
    int[] lineWidths;
    
    public static int offsetX = 0, offsetY = 0;
    static final String resourceDir = "/gfx/";
    public static String locale = null;


    // more than this number of lines in the text file causes these dynamic arrays to overrun, crashing the app
    
    static int maxStrings = 260;


    // constructor
    
    public MultiOutPut(int boxWidth, int boxHeight, int fontNumber, int spacing, String filePath) {


    lineCount = 0;
	this.fontImage = null;
        
	this.boxWidth = boxWidth;
	this.boxHeight = boxHeight;
	this.spacing = spacing;

	
	lines = new String[maxStrings];
	lineWidths = new int[maxStrings];        


	// get the current language
	
	MultiOutPut.locale = game_2.language;
	// Falls back from the game's language to the device's microedition.locale property and finally
	// to en; the static value is rewritten by every constructor call.
	if (locale == null) {
	    locale = System.getProperty("microedition.locale");
	    if (locale == null) {
		locale = "en";
	    }
        }




	
        // get the font image
	try {
	    fontImage = Image.createImage(resourceDir + "font_0" + fontNumber + ".png");
	} catch (IOException e) {
	    System.out.println("Didnt find the font file (.png)");
	}



	// font image has 13 characters across
	charWidth = fontImage.getWidth() / 13;
	charHeight = fontImage.getHeight() / 6;


	charAdvance = charWidth + spacing;
	lineHeight = charHeight + extraLineSpacing;
	// With charWidth 8 and spacing 1, charAdvance is 9 and a space is 9/2+1 = 5 pixels wide.
	spaceWidth = (charAdvance / 2) + 1;

	
	loadText(filePath);
	



	int j, i;
	boolean lastIsGlyph = false;
	

	// get currentlineWidth
	for (i = 0; i < lineCount; i++) {
	    lineWidths[i] = 0;


	    for (j = 0; j < lines[i].length(); j++) {
		// lastIsGlyph is reset for every character, so after the loop it reflects only the last
		// one. With spaceWidth 5 and spacing 1, "Hi a" measures 4+4+5+4 = 17, minus 1 for the
		// trailing glyph, giving 16.
		lastIsGlyph = false;
		if (lines[i].charAt(j) == ' ') {
		    lineWidths[i] = lineWidths[i] + spaceWidth;
		} else {
		    lastIsGlyph = true;
		    lineWidths[i] = lineWidths[i] + 4;
		}
	    }
	    if (lastIsGlyph) {
		lineWidths[i] = lineWidths[i] - spacing;
	    }
	}


	System.gc();
		    

    }





    boolean resourceExists(String name) {
	if (this.getClass().getResourceAsStream(name) == null) {
	    return false;
	}
	return true;
    }






    
    public void drawText(Graphics g, int x, int y, String text) {
	drawString(g, x, y, text);
    }








    public int lineLength(int src) {
        return lines[src].length();
    }








    /**
     * Scans byte by byte for '[', compares the following bytes with the locale and, on a mismatch,
     * skips past the closing ']' and keeps scanning. Reaching the end of the stream before a match
     * throws EOFException, which is caught below, so the method returns false with lineCount 0.
     */
    boolean loadText(String filePath) {
	int k;
	boolean found = false;
	
	lineCount = 0;
    int localeLength = locale.length();
    byte[] inByte = new byte[1];
    byte[] localeArr = locale.getBytes();
    InputStream savedFile = this.getClass().getResourceAsStream(filePath);

	try {
	    
	    
	    while (!found) {
		if (savedFile.read(inByte) < 0) {
		    throw new EOFException();
		}
		if (inByte[0] == '[') {

			found = true;

		    for (k = 0; k < localeLength; k++) {
			savedFile.read(inByte);
			if (inByte[0] != localeArr[k]) {
			    k = localeLength;
			    found = false;
			}
		    }
		   

		    while (inByte[0] != ']') {
			if (savedFile.read(inByte) < 0) {
			    throw new EOFException();
			}
		    }
		}
	    }


	    String stringBuff = "";
	    StringBuffer word = new StringBuffer();
	    
	    // The two bytes after the closing bracket are discarded before the body is read.
	    savedFile.read(inByte);

            savedFile.read(inByte);

	    while (inByte[0] != '[') {


		    if (savedFile.read(inByte) < 0) {
			throw new EOFException();
		    }
	

		// On a carriage return two more bytes are read: the first is dropped and the second starts
		// the next line. A line beginning with '[' therefore ends the section without being
		// stored.
		if (inByte[0] == '\r') {

		    savedFile.read(inByte);
		    savedFile.read(inByte);
            

		    lines[lineCount] = stringBuff;
		    stringBuff = "";
		    lineCount++;
		}
		if (inByte[0] != '[') {
		    // Each byte is appended as one char, so multi-byte characters are not decoded.
		    stringBuff = (stringBuff + ((char)inByte[0]));
            	    

		}
	    }
	    
	    return true;
        } catch (IOException e) {
	    System.out.println("ERROR: chargement trad.txt");
	    return false;
        }


    }
    








    // draws a line of text aligned to the sides of the current output box
    public void drawLineAligned(Graphics g, int x, int y, int line, int align) {
	int rx = 0,ry=0;
	if ((align & 8)!=0) {
	    rx = (this.boxWidth - this.lineWidths[line]);
        }
	if ((align & 32)!=0) {
    	    ry = (this.boxHeight - this.charHeight);
	}
	if ((align & 2)!=0) {
	    rx = ((this.boxWidth - this.lineWidths[line]) >> 1);
        }
	if ((align & 1)!=0) {
    	    ry = ((this.boxHeight - this.charHeight) >> 1);
	}
	
	this.drawLine(g, x + rx, y + ry, line);
    }
    
    // draws the given loaded line at the specified coordinates
    public void drawLine(Graphics g, int x, int y, int line) {
	drawString(g, x, y, lines[line]);
    }
    
    
    
    
    void drawString(Graphics g, int x, int y, String src) {
        int j = 0, srcLength = src.length();
	int row = 0;
	int col = 119;
	int colofs = 0;
	int rowofs = 0;
	int src_char = 0;
	int original_char = 0;
	boolean isspace = false;
        
        for (j = 0; j < srcLength; j++) {

            isspace = ((src_char = src.charAt(j)) == 0x20);
            original_char = src_char;
        
            // rowofs shifts the glyph vertically inside its cell
            if (src_char >= 'a' && src_char <= 'z') {

                // Sheet indices: uppercase 0 to 25, lowercase 26 to 51 ('a' is 97-71), digits 52
                // to 61 and the listed punctuation fixed cells 62 to 71. Other characters, such as
                // space, keep their char code.
                src_char -= 71;
                rowofs = 0;
            } else if (src_char >= 'A' && src_char <= 'Z') {

                src_char -= 65;
                rowofs = 1;
            } else {
		rowofs = 0;
		if (src_char >= '0' && src_char <= '9') {

		    src_char += 4;
		} else if (src_char == '#') {


		    src_char = 68;
		} else if (src_char == '*') {


		    src_char = 69;
		} else if (src_char == ':') {


		    src_char = 65;
		} else if (src_char == '.') {


		    src_char = 62;
		    rowofs = -2;
		} else if (src_char == ',') {


		    src_char = 63;
		} else if (src_char == '?') {


		    src_char = 67;
		} else if (src_char == '!') {

		    src_char = 66;
		} else if (src_char == '\'') {

		    src_char = 64;
		} else if (src_char == '-') {

		    src_char = 70;
		} else if (src_char == '@') {

		    src_char = 71;
		}
	    }
            // For example, 'c' gives 28, so column 2 and row 2; with 8-by-10 cells the sheet is
            // drawn 16 pixels left and 20 up, so only that cell falls inside the clip. rowofs
            // moves capitals down 1 and a full stop up 2.
            col = src_char % 13;
            row = src_char / 13;







                col *= charWidth;
                row *= charHeight;
        	if (!isspace) {
		    g.setClip(x + offsetX - colofs, y + offsetY, charWidth, charHeight);

		    g.drawImage(fontImage, x + offsetX - col - colofs, (y + offsetY) - row + rowofs, 0);


        	    // wide glyphs advance one pixel more
        	    if (original_char == '?' || original_char == 'm' || original_char == 'M' || original_char == 'n' || original_char == 'N' || original_char == 'q' 
        	    || original_char == 'Q' || original_char == '#' || original_char == '*' || original_char == 'w' || original_char == 'W') {
        		x += 5;
        	    } else {
        		x += 4;
        	    }
        	} else {
        	    // The pen advance is fixed at 4 or 5 pixels whatever charWidth is, and spaces use
        	    // spaceWidth.
        	    x += spaceWidth;
        	}
        }
	
    }
    

    public void drawChar(Graphics g, int x, int y, char src) {
	drawString(g, x, y, "" + src);
    }

        public void drawCurrentText(Graphics g, int x, int y) {
	drawString(g, x, y, this.text);
    }
    
    
    
    public void drawNumberAligned(Graphics g, int x, int y, int number, int align) {
        int rx = 0, ry = 0;
        int t = number;
        int w = charWidth;
	
        // Counts digits by repeated division: 305 becomes 30 and then 3, so w is charWidth plus
        // two charAdvance. Negative numbers skip the loop and are measured as one cell.
        while (t > 9) {
            t = (t / 10);
            w += charAdvance;
        }
        if ((align&8)!=0) {
            rx = (this.boxWidth - w);
        }
        if ((align&32)!=0) {
    	    ry = (this.boxHeight - this.charHeight);
        }
        if ((align&2)!=0) {
            rx = ((this.boxWidth - w) >> 1);
        }
        if ((align&1)!=0) {
    	    ry = ((this.boxHeight - this.charHeight) >> 1);
        }
	
        this.drawText(g, x + rx, y + ry, number + "");
    }
    
    
    
    public void drawNumber(Graphics g, int x, int y, int number) {
	drawString(g, x, y, number + "");
    }


}
