package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 *  Creates and paints a large tiled background into a memory buffer
 *  for use with scrolling
 */
public final class TiledBackdrop implements GameTables
{

  private Image topImage;
  private Image bottomImage;
  private Image buffer;
  private Image shadowImage;
  private Graphics bufferGraphics;
  private Image[] leftTiles;
  private Image[] rightTiles;
  private Image[] edgeTiles;
  private byte[] tileIndices;
  private boolean animating;
  private int animationFrames;
  private int tileWidth;
  private int tileHeight;
  private int columns;
  private int rows;
  private int bufferWidth;
  private int bufferHeight;
  private int paddingH;
  private int paddingV;
  private int scrollX;
  private int scrollY;
  private int bufferOffsetY;
  private int bufferOffsetX;

  /**
   * Constructs TiledBackdrop
   *
   * @param tileWidth  width of background tile
   * @param tileHeight height of background tile
   * @param columns    number of tiled columns to create
   * @param rows       number of tiled rows to create
   */
  public TiledBackdrop(int tileWidth, int tileHeight, int columns, int rows)
  {
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.columns = columns;
    // Two extra rows so shifting by up to one tile never exposes an empty strip.
    this.rows = rows + 2;
    bufferWidth = this.columns * this.tileWidth;
    bufferHeight = this.rows * this.tileHeight;
  }

  /**
   * Initializes memory buffer with tiled background
   *
   * @param backgroundTile background tile Image
   * @param offsetX        horizontal offset
   * @param offsetY        vertical offset
   * @param x         unused
   * @param y         unused
   * @param padX           horizontal buffer padding
   * @param padY           vertical buffer padding
   */
  public final void initBuffer(Image backgroundTile, int offsetX, int offsetY, int deltaX, int deltaY, int padX, int padY)
  {
    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();

    for (int i = 0; i < columns; i++)
    {
      for (int j = 0; j < rows; j++)
      {
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        bufferGraphics.drawImage(backgroundTile, i * tileWidth, j * tileHeight, Graphics.LEFT | Graphics.TOP);
      }
    }
    // Start one tile up and left so partial-tile offsets stay covered.
    bufferOffsetY = -(tileHeight);
    bufferOffsetX = -tileWidth;
    paddingH = padX;
    paddingV = padY;
    scrollX = offsetX;
    scrollY = offsetY;
  }

  /**
   * Sets scroll position
   *
   * @param x horizontal position
   * @param y vertical position
   */
  public final void setScroll(int x, int y)
  {
    // Only the remainder within a tile moves the buffer; e.g. y 70 with 32-pixel tiles gives
    // -6. Negative positions give positive offsets.
    bufferOffsetY = -(y % tileHeight);
    bufferOffsetX = -(x % tileWidth);
    scrollX = x;
    scrollY = y;

  }
  /**
   * Sets image resources to use for frame and animation tiles
   *
   * @param top    top frame image
   * @param bottom bottom frame image
   * @param shadow goal shadow image drawn near the bottom of the frame
   * @param left   left frame animation image array
   * @param right  right frame animation image array
   * @param edge   top and bottom frame animation image array
   */
  public final void setImages(Image top, Image bottom, Image shadow, Image[] left, Image[] right, Image[] edge)
  {
    topImage = top;
    bottomImage = bottom;
    shadowImage = shadow;
    leftTiles = left;
    rightTiles = right;
    edgeTiles = edge;
    // Five animation slots; only slot 0 is read by paintEdges.
    tileIndices = new byte[5];
    tileIndices[0] = 0;
    advanceAnimation();
  }

  /**
   * Paints the background and frame to graphics context
   *
   * @param g Graphics context
   */
  public final void paint(Graphics g)
  {
    g.setClip(0, 0, bufferWidth, bufferHeight);
    g.drawImage(buffer, bufferOffsetX, bufferOffsetY, Graphics.LEFT | Graphics.TOP);

    paintFrame(g);
    paintTop(g);
    paintEdges(g);

  }

  /**
   * Releases resources
   */
  public final void release()
  {
    topImage = null;
    bottomImage = null;
    buffer = null;
    shadowImage = null;
    leftTiles = null;
    rightTiles = null;
    edgeTiles = null;
  }

  private void paintFrame(Graphics g)
  {
    // 132x176 is the fixed screen size all frame coordinates assume.
    g.setClip(0, 0, 132, 176);
    // Frame coordinates are in world pixels and drawn by subtracting the current scroll.
    g.drawImage(shadowImage, 273 - scrollX, 757 - scrollY, Graphics.LEFT | Graphics.TOP);

    g.setColor(0xffffff);

    g.drawRect(45 - scrollX, 48 - scrollY, 540, 720);
    g.drawRect(183 - scrollX, 48 - scrollY, 264, 111);
    g.drawRect(255 - scrollX, 48 - scrollY, 120, 39);
    g.drawArc(255 - scrollX, 60 - scrollY, 120, 120, 223, 96);
    g.fillArc(315 - scrollX, 120 - scrollY, 4, 4, 0, 360);

    g.drawRect(183 - scrollX, 657 - scrollY, 264, 111);
    g.drawRect(255 - scrollX, 729 - scrollY, 120, 39);
    g.drawArc(255 - scrollX, 636 - scrollY, 120, 120, 40, 100);
    g.fillArc(315 - scrollX, 696 - scrollY, 4, 4, 0, 360);
    g.drawLine(45 - scrollX, 408 - scrollY, 585 - scrollX, 408 - scrollY);
    g.drawArc(255 - scrollX, 348 - scrollY, 120, 120, 0, 360);
    g.fillArc(313 - scrollX, 406 - scrollY, 4, 4, 0, 360);

    g.drawArc(575 - scrollX, 758 - scrollY, 20, 20, 90, 90);
    g.drawArc(35 - scrollX, 758 - scrollY, 20, 20, 0, 90);
    g.drawArc(575 - scrollX, 38 - scrollY, 20, 20, 180, 90);
    g.drawArc(35 - scrollX, 38 - scrollY, 20, 20, 270, 90);

  }

  private void paintEdges(Graphics g)
  {
    g.setClip(0, 0, 132, 176);
    int edgeTileOffsetX = 0;
    int edgeTileOffsetY = 0;
    byte tileIndex;
    // Left edge tiles appear only near the left end of the scroll range; the right ones only past
    // 474.
    if (scrollX < 24)
    {
        int tileY=0;
        for (int i = 0; i < 15; i++)
        {
          tileY=48 + 48 * i -scrollY;
          // Tiles more than two tile-heights above the screen are skipped; once below it, later
          // ones are too, so the loop stops.
          if (tileY < -96)
          {
            continue;
          }

          if (tileY > 176)
          {
             break;
          }

          // i % 1 is always 0, so every tile uses slot 0.
          tileIndex = tileIndices[i % 1];
          g.drawImage(leftTiles[tileIndex], 0 - scrollX, tileY, Graphics.LEFT | Graphics.TOP);

        }
    }
    else if (scrollX > 474)
    {
        edgeTileOffsetX = scrollX - 474;
        int tileY=0;
        for (int i = 0; i < 15; i++)
        {
          tileY=48 + 48 * i -scrollY;
          if (tileY < -96)
          {
            continue;
          }

          if (tileY > 176)
          {
             break;
          }

          tileIndex = tileIndices[i % 1];
          g.drawImage(rightTiles[tileIndex], 132 - edgeTileOffsetX, tileY, Graphics.LEFT | Graphics.TOP);

         }


      }

      if (scrollY < 24)
      {
        for (int i = 0; i < 12; i++)
        {         
          int tileX=45 + 45 * i -scrollX;
          if (tileX < -90)
          {
            continue;
          }

          if (tileX > 132)
          {
                break;
          }

          // Skips top and bottom edge tiles that overlap the 273..357 span where the frame images
          // sit.
          if (((tileX + 45) > (273 - scrollX)) && (tileX < (357 - scrollX)))
          {
            continue;
          }

          tileIndex = tileIndices[i % 1];
          g.drawImage(edgeTiles[tileIndex], tileX, 0 - scrollY, Graphics.LEFT | Graphics.TOP);
         }

      }
      else if (scrollY > 616)
      {
         edgeTileOffsetY = scrollY - 616;

         for (int i = 0; i < 12; i++)
         {
          int tileX=45 + 45 * i -scrollX;
          if (tileX < -90)
          {
            continue;
          }

          if (tileX > 132)
          {
                break;
          }

          if (((tileX + 45) > (273 - scrollX)) && (tileX < (357 - scrollX)))
          {
            continue;
          }


          tileIndex = tileIndices[i % 1];
	  g.drawImage(edgeTiles[tileIndex], tileX, 176 - edgeTileOffsetY, Graphics.LEFT | Graphics.TOP);

         }

      }

      // Counts down painted frames after advanceAnimation; the flag is only cleared here.
      if (animating)
      {
        animationFrames--;
        if (animationFrames < 0)
        {
          animating = false;
        }
      }


  }

  /**
   * Updates animation tile  array counter
   */
  public final void advanceAnimation()
  {
    tileIndices[0]++;
    // With a modulus of 1 the counter always wraps back to 0.
    tileIndices[0] = tileIndices[0] >= 1 ? 0 : tileIndices[0];

    int index =0;
    for (int i = 0; i < 5; i++)
    {
      index = tileIndices[0] + i;
      index = index >= 1 ? (index -  1) : index;
      tileIndices[i] = (byte) index;
    }

    animating = true;
    // animating stays true for six paints of the edges before clearing.
    animationFrames = 5;
  }

  /**
   * Paints the bottom frame image to graphics context
   *
   * @param g Graphics context
   */
  public final void paintBottom(Graphics g)
  {
    // Drawn separately from paint so callers can layer it above other content.
    g.setClip(0, 0, 132, 176);
    g.drawImage(bottomImage, 273 - scrollX, 767 - scrollY, Graphics.LEFT | Graphics.TOP);

  }

  private void paintTop(Graphics g)
  {
    g.setClip(0, 0, 132, 176);
    g.drawImage(topImage, 273 - scrollX, 4 - scrollY, Graphics.LEFT | Graphics.TOP);

  }

}
