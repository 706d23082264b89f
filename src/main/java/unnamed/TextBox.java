package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text panel drawn either from a bitmap font strip (per-character width and offset tables) or from
 * a system Font, with word wrapping and a stepwise scrollbar.
 */
public final class TextBox
{

  private Font font = Font.getDefaultFont();
	private boolean useSystemFont;
	private int textColor;
  private int height;
  private int width;
  private int x;
  private int y;

  private int cornerRadius;

  public  int topPadding;
  private int leftPadding;

  private int borderColor;
  private int backgroundColor;
  private int borderWidth;
  private boolean showBackground;
  private boolean showScrollbar;

  private int trackX;
  private int trackY;
  private int trackMargin;
  private int trackWidth;
  private int thumbSize;
  private int trackColor;
  private int thumbColor;
  private int scrollBarColor;
  private int thumbY;
  private int thumbHeight;
  private int thumbGap;
  private int trackHeight;

  private int charSpacing;
  private int lineSpacing;

  private static char spaceChar=' ';
  private static char lineBreakChar ='#';

  private int lineCount;
  private int visibleLines;
  private int scrollOffset;
  private int scrollStep;
  private String[] lines;
  
  private byte lineHeight;

 	private Image fontImage;
  /**
   * Indexed directly by char value, so text must only contain chars below 256 or the lookup throws
   * ArrayIndexOutOfBoundsException.
   */
  private byte[] charWidths = new byte[256];
  private short[] charOffsets = new short[256];


  /**
   * Toggles background
   */
  public final void toggleBackground()
  {
    showBackground = !showBackground;
  }


  /**
   * Toggles scrollbar
   */
  public final void toggleScrollbar()
  {
    showScrollbar = !showScrollbar;
  }


  /**
   * Set  text font
   */

  public TextBox(int[] chars,int[] widths,byte lineHeight,Image fontImage)
  {
    // This constructor sets only the font data; geometry stays zero until the other constructor is
    // used, so the two are not combined on one instance.
    setFontData(chars, widths, lineHeight, fontImage);


  }

  /**
   * Text Box
   *
   * @param xx x position
   * @param yy y position
   * @param ww width  of the box
   * @param hh height of the box
   * @param cr corner radius
   * @param br border width
   * @param bc border color
   * @param bg background color
   * @param sw scrollbar width
   */
  public TextBox(int xx, int yy, int ww, int hh, int cr, int br, int bc, int bg,int sw)
  {
    x = xx;
    y = yy;
    height = hh;
    width = ww;

    cornerRadius = cr;

    borderColor = bc;
    backgroundColor = bg;
    borderWidth = br;

    trackHeight = height;

    topPadding = borderWidth;
    leftPadding = borderWidth;


    trackMargin = 1;

    trackWidth = sw;
    // Thumb and arrow squares are the track width minus a one-pixel margin on each side, e.g. sw=8
    // gives 6.
    thumbSize = trackWidth - (trackMargin << 1);

    trackY = y;
    trackX = x + width - trackWidth;

    trackColor = 0x111111;
    thumbColor = 0xFF6600;

    scrollBarColor = thumbColor;

    showBackground=true;
    showScrollbar=true;


  }


  /**
   * Sets text to display
   *
   * @param text text string
   * @param charSpace character spacing
   * @param lineSpace line spacing
   * @param numlines lines per scroll step
   */
  public final void setText(String text,int charSpace,int lineSpace, int numlines)
  {

    System.out.println("---->>START");

    charSpacing=charSpace;
    lineSpacing=lineSpace;

    scrollStep = numlines;

		// Whole lines that fit; e.g. height 100, lineHeight 10, lineSpacing 2 gives 8. lineHeight
		// must be set first or this divides by lineSpacing alone.
		visibleLines = height / (lineHeight+lineSpacing);

		scrollOffset = 0;

    int totalWidth;
    int lineWidth;
    int st;
    int fullThumbHeight;
		

    // Thumb starts just below the top arrow square: margin, square, margin.
    thumbY = y + thumbSize + (trackMargin << 1);

    // Wrap width excludes the scrollbar track and the left padding the lines are drawn at.
    totalWidth = width - trackWidth - leftPadding;

    lineWidth = 0;
    st = 0;

    int endWord =0;
    lineCount = 0;

    // First pass only counts lines so the array can be sized; it must wrap exactly like the second
    // pass below or the array index goes out of range.
    for (int i = 0; i < text.length(); i++)
    {
      lineWidth += charWidths[text.charAt(i)]+charSpacing;
      if (text.charAt(i)==spaceChar|| text.charAt(i)==lineBreakChar)
      {

        // A space that still fits marks a possible break. An overflowing space or '#' breaks at the
        // last marked space and the loop restarts just after it; a '#' that fits ends the line at
        // a space just before it, or else at itself, and the loop restarts after the '#', so the
        // '#' itself is never printed. With no space marked on the line, it breaks here.
        if (lineWidth < totalWidth && text.charAt(i)!=lineBreakChar)
        {
          endWord = i;
        }
        else
        {
          if ((lineWidth < totalWidth && endWord < i - 1) || endWord <= st)
          {
            endWord = i;
          }
          System.out.println(text.substring(st, endWord));
          if (lineWidth >= totalWidth)
          {
            i = endWord;
          }
          lineWidth = 0;
          st = i + 1;
          ++lineCount;
        }

      }

    }

    if (lineWidth>0)
     {
       // Leftover text wider than the box is split once at the last space into two lines, never
       // more; a single word stays on one line.
       if (lineWidth > totalWidth && endWord > st)
       {
        System.out.println(text.substring(st, endWord));
	System.out.println(text.substring(endWord + 1, text.length()));

        lineCount+=2;
       }
       else
       {
        System.out.println(text.substring(st, text.length()));
        ++lineCount;
       }

    }

    lines=new String[lineCount];

    lineWidth = 0;
    st = 0;

    endWord =0;

    // Thumb height shrinks with the number of scroll steps; e.g. 20 lines, 8 visible, step 4 gives
    // 20-8=12, 12/4+1=4 positions, so a quarter of the free track.
    if ((lineCount-visibleLines)>0 && scrollStep>0)
    {
      // Free track height is the box height less four margins and the two arrow squares.
      fullThumbHeight =height-(trackMargin<<2)-(thumbSize<<1);
      thumbHeight =fullThumbHeight/((lineCount-visibleLines)/ scrollStep+1);
    }
    else
    {
      thumbHeight=0;
    }

    int line=0;

    // Second pass repeats the first pass's rules and fills the lines array.
    for (int i = 0; i < text.length(); i++)
    {
      lineWidth += charWidths[text.charAt(i)]+charSpacing;
      if (text.charAt(i)==spaceChar || text.charAt(i)==lineBreakChar)
      {

        if (lineWidth < totalWidth && text.charAt(i)!=lineBreakChar)
         {
          endWord = i;
        }
        else
        {
          if ((lineWidth < totalWidth && endWord < i - 1) || endWord <= st)
          {
            endWord = i;
          }
          lines[line]=text.substring(st, endWord);
          if (lineWidth >= totalWidth)
          {
            i = endWord;
          }
          lineWidth = 0;
          st = i + 1;
          ++line;
        }

      }

    }

    // Tail lines go to the last one or two slots counted in the first pass.
    if (lineWidth>0)
     {
       if (lineWidth > totalWidth && endWord > st)
       { 
        lines[lineCount-2]=text.substring(st, endWord);
        lines[lineCount-1]=text.substring(endWord + 1, text.length());
       }
       else
       {
        lines[lineCount-1]=text.substring(st, text.length());
       }
    }

  }

  public final void setFontData(int[] chars, int[] widths, byte lineHeight, Image fontImage)
  {

  this.fontImage=fontImage;

  this.lineHeight=lineHeight;
  

  int currentChar;
  int trackOffset = 0;

  for (int i = 0;i<chars.length;i++)
  {
    currentChar=chars[i];
    // Widths are truncated to a byte, so glyphs must be narrower than 128 pixels; later duplicates
    // overwrite earlier widths but still advance the offset.
    charWidths[currentChar] = (byte) widths[i];
    // Offsets accumulate in table order, so the font image must hold the glyphs side by side in
    // the same order.
    charOffsets[currentChar] = (short) trackOffset;
    trackOffset += charWidths[currentChar];
  }


  }

/**
 * Draws one line, clipping each glyph to the box; the first glyph left of the box ends the whole
 * line.
 */
private void drawGlyphsClipped(Graphics g, int xx, int yy, String str, int charSpace)
  {
    int ww = 0;
		 
		 int clipWidth;
		 int clipHeight;
		 int clipY;
		 int w;
		 
		int minX;
		int maxX;
		int minY;
		int maxY;

		minX = x;
		minY = y;
		maxX = minX + width;
		maxY = minY + height;
		
		
		
		if (!useSystemFont)
		{
		
		
				for (int i = 0; i < str.length(); i++)
				{
							w = charWidths[str.charAt(i)] ;
							
									 
							clipWidth = w;

							
								if(xx + ww < minX)
								{
								   return;
								}
				
								
							// Trims the glyph clip so it never spills past the right edge of the
							// box.
							if (xx + ww + clipWidth > maxX)
								{
									 clipWidth-=xx + ww + clipWidth - maxX;
								}
				
				
							clipHeight = lineHeight;
							clipY = yy;
				
							
								// Only one of top or bottom clipping is applied, which assumes a
								// line is never taller than the box.
								if(yy < minY)
								{
									clipHeight-=minY - yy;
									clipY += minY - yy;
									
								}
				
					 
								else
								if (yy + clipHeight > maxY)
								{
									clipHeight -= yy + clipHeight - maxY;
								}
				
				
							g.setClip(xx + ww, clipY, clipWidth, clipHeight);
					 
					   // Shifts the whole font strip left so the wanted glyph lands in the clip
					   // window.
					   g.drawImage(fontImage, xx + ww - charOffsets[str.charAt(i)], yy, Graphics.LEFT | Graphics.TOP);
					 
							ww += w + charSpace;
							
				}
	
		}
		else
		{
			for (int i = 0; i < str.length(); i++)
			{
						w = font.charWidth(str.charAt(i)) ;
						
								 
						clipWidth = w;
	
							
						
						if(xx + ww < minX)
						{
								 return;
						}
		
						
						if (xx + ww + clipWidth > maxX)
						{
								 clipWidth-=xx + ww + clipWidth - maxX;
						}
	

						clipHeight = lineHeight;
						clipY = yy;

						
						if(yy < minY)
						{
							clipHeight-=minY - yy;
							clipY += minY - yy;
							
						}

							 
						else
						if (yy + clipHeight > maxY)
						{
							clipHeight -= yy + clipHeight - maxY;
						}
	

						g.setClip(xx + ww, clipY, clipWidth, clipHeight);
							 
						g.drawChar(str.charAt(i),xx + ww ,yy, Graphics.LEFT | Graphics.TOP);
						 
						ww += w + charSpace;
						
			}
	  
	  }
 }
 
 
 /**
  * Same glyph blitting without box clipping; leaves the clip set to the last glyph.
  */
 public final void drawSpacedText(Graphics g, int xx, int yy, String str, int charSpace)
  {
    int ww = 0;
		 
		 int clipWidth;
		 int clipHeight;
		 int clipY;
		 int w;

    clipHeight = lineHeight;

    for (int i = 0; i < str.length(); i++)
    {
      w = charWidths[str.charAt(i)];
      clipWidth = w;


       g.setClip(xx + ww, yy, clipWidth, clipHeight);
       g.drawImage(fontImage, xx + ww - charOffsets[str.charAt(i)], yy, Graphics.LEFT | Graphics.TOP);
       ww += w + charSpace;

     }

  }


  /**
   * Paints the box and text
   *
   * @param g graphics context
	 */
  public final void paint(Graphics g)
  {


    paintBackground(g);

    int limit=visibleLines;
    // Short texts draw only their own lines.
    if (lineCount<visibleLines)
        {
        limit=lineCount;
        }

    for (int i=0;i<limit;i++)
    {
      // Relies on scrollOffset + limit staying within lineCount, which scrollDown enforces.
      drawGlyphsClipped(g, x + leftPadding, y + topPadding + i * (lineHeight + lineSpacing), lines[scrollOffset + i],  charSpacing);
    }

   }

 /**
  * Paints centered text
  *
  * @param g graphics context
	*/
 public final void paintCentered(Graphics g)
 {

    paintBackground(g);

    int limit=visibleLines;
    if (lineCount<visibleLines)
        {
        limit=lineCount;
        }

    g.setColor(textColor);
		g.setFont(font);

    for (int i=0;i<limit;i++)
    {
      drawGlyphsClipped(g, x + leftPadding + centerOffset(lines[scrollOffset + i]), y + topPadding + i * (lineHeight + lineSpacing), lines[scrollOffset + i],  charSpacing);

    }

   }

 public final int measureWidth(String text)
 {

	int length=0;

		if (!useSystemFont)
		{
	 for (int i=0;i<text.length();i++)
	 {
	   length+=charWidths[text.charAt(i)]+charSpacing;

	 }
	 }
	else
	{
		for (int i=0;i<text.length();i++)
		{
		  length+=font.charWidth(text.charAt(i))+charSpacing;

		}
	}

  return length;

 }



 public final int measureWidthWithSpacing(String text, int charSpacing)
 {
	int length=0;
	 for (int i=0;i<text.length();i++)
	 {
	   length+=charWidths[text.charAt(i)]+charSpacing;

	 }
  return length;

 }

 private int centerOffset(String text)
 {
   // Half of the unused width; e.g. 120 wide, 8 track, text 60 gives 26.
   return ((this.width - trackWidth) - measureWidth(text)) >> 1;

 }
  /**
	* Scrolls up by one step
	*/
  public final void scrollUp()
  {
	if (scrollStep<=0)
		{
	 return;
	}

    scrollOffset -= scrollStep;
    // Thumb moves by its height plus thumbGap, which is never assigned and stays 0.
    thumbY -= (thumbHeight + thumbGap);

    // Clamp after the step so the offset never goes below the first line.
    if (scrollOffset < 0)
    {
     scrollOffset = 0;

    }

    if (thumbY < trackY + thumbSize+(trackMargin<<1))
    {
	thumbY = trackY + thumbSize+(trackMargin<<1);

     }

   }


  /**
   * Scrolls down by one step
	 */
 public final void scrollDown()
 {
	if (scrollStep<=0)
		 {
	  return;
	 }
    scrollOffset += scrollStep;
    thumbY += (thumbHeight + thumbGap);

    // Past the end, pin so the last line is at the bottom, or at the first line when all fit.
    if (lineCount-(scrollOffset + visibleLines) <= 0)
    {
      scrollOffset = lineCount-visibleLines;
    }
    if (scrollOffset < 0)
    {
      scrollOffset = 0;
    }

    // The thumb stops above the bottom arrow square.
    int maxThumb = trackY + trackHeight - (thumbHeight+trackMargin) - (thumbSize+trackMargin);
    if (thumbY > maxThumb)
    {
      thumbY = maxThumb;
    }
 }



  private void paintBackground(Graphics g)
  {

    if (!showBackground)
    {
      // Scrollbar is still drawn when the background is hidden.
      paintScrollbar(g);
      return;
    }

    g.setClip(x, y, width, height);
    g.setColor(borderColor);
    g.fillRoundRect(x, y, width, height, cornerRadius, cornerRadius);
    g.setColor(backgroundColor);
    // The inner fill leaves the outer borderColor showing as a border ring.
    g.fillRoundRect(x + borderWidth, y + borderWidth, (width - (borderWidth << 1)), (height - (borderWidth << 1)), cornerRadius, cornerRadius);

   	 paintScrollbar(g);

  }

  private void paintScrollbar(Graphics g)
  {
  if (!showScrollbar)
  {
    return;
  }

    // Clip to the track column so nothing else is overdrawn.
    g.setClip(trackX, trackY,  trackWidth, height);
    g.setColor(trackColor);
    g.fillRect(trackX, trackY, trackWidth, trackHeight);


    g.setColor(thumbColor);

    g.fillRect(trackX + trackMargin, trackY + trackMargin, thumbSize, thumbSize);
    g.fillRect(trackX + trackMargin, trackY + trackHeight - thumbSize - trackMargin, thumbSize,thumbSize);

    g.setColor(scrollBarColor);
    g.fillRect(trackX + trackMargin, thumbY, thumbSize, thumbHeight);


  }

}
