/*
 * A MIDP canvas that loads a tile map from a run-length-encoded resource, centres or clamps a
 * viewport on a focus tile, draws tiled-image effects, labels and wrapped text, and reduces key
 * events to one pendingKey value. loadMap works in two calls toggled by bonusCounter: the first
 * clears data and sets gameState to 2 and nextScreenState to 3, and the second reads the file and
 * places the viewport. Key handlers only write pendingKey for other code to poll, and release of a
 * direction key, like a finished load, overwrites it with 8888. dialogX and frameDelay are reused
 * by loadMap as loop counters and as an edge flag.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable //绘制画布扩展成2D图形，继承自implements实现
{
	// 是否交换左右软键
	public boolean mirrored;
	public static MainCanvas instance = null;
    public static int screenWidth;
    public static int screenHeight;
    // 屏幕上可见的地图列数与行数
    public static int viewCols;
    public static int viewRows;
    // 视口左上角相对焦点格的列、行偏移
    public static int viewOffsetCols;
    public static int viewOffsetRows;
    
    //读地图时的行、列计数
    public int dialogX;
    public int frameDelay;
    
    public byte daysInMonth[] = new byte[12];
    
    //addImage
    public Image backgroundImage;
    
    //菜单
    public Image topImage;
    public Image bottomImage;
    public Image centreImage;
    public Image leftImage;
    public Image rightImage;
    
    //states
    public int gameState = 0;
    public int nextScreenState = 0;
    public boolean paused = false;
    
    public int pendingKey = 0;
    
    //主游戏界面
    public int dayIndex;
    public short mapWidth = 0;
    public short mapHeight = 0;
    
    //地图相关变量
    public byte[][] seedTable = (byte[][]) null;
    public byte[][] cropTable = (byte[][]) null;
    public byte[][] overlayMap = (byte[][]) null;
    public int gameDays;
    
    //焦点所在的地图格
    public short cursorTileX = 0;
    public short cursorTileY = 0;
    public byte moveOffsetInX = 0;
    public byte moveOffsetInY = 0;
    public byte menuLevel = 1;
    public byte propertyToBuy = 0;
   
    //figure
    public int charWidth;
    public int lineHeight;

    //外层菜单变量
    public byte cursorX;
    public byte menuMode;
    public byte exitFlag;
    
    //位置移动变量
    public int moveTileX;
    public int moveTileY;
    
    /**
     * Zero means the next loadMap call runs only the clearing phase, and nonzero means it reads
     * the map; loadMap sets it back to 0 when finished.
     */
    public short bonusCounter;
    /**
     * Must hold at least three bytes before loadMap reads a map, because it keeps the last decoded
     * triple, which run-length repeats copy.
     */
    public byte[] gardenerStatus;
    public byte drawFrame;
    /**
     * Cache filled lazily by drawTiledImage and indexed by image number.
     */
    public Image gardenerImages[];
    
    /**
     * 载入地图：第一次调用只清理数据并切换状态，再次调用时读取地图文件并定位视口
     */
    public void loadMap(int dayNumber)
    {
        if (bonusCounter == 0 )
        {
            this.clearMapData();
            
            dayIndex = dayNumber;
            gameState = 2;
                nextScreenState = 3;
                bonusCounter = 1;
                return;
        }
               
        // The background is loaded only once, and gameDays is its width in 16-pixel columns, so a
        // 160-pixel image gives 10.
        if (this.backgroundImage == null)
        {
            try
            {
                this.backgroundImage = Image.createImage("/picmap.png");
            } catch (Exception _ex)
            {
                ;
            }
            gameDays = this.backgroundImage.getWidth() / 16;
        }
        
        DataInputStream dataStream = null;
        InputStream inputStream = null;
        
        try
        {
            String s;
            // Day numbers below 10 are zero-padded: day 7 reads "map07.dat" and day 12 reads
            // "map12.dat".
            if (dayNumber < 10)
            {
                s = "map0"+dayNumber+".dat";
            } else
            {
                s = "map"+dayNumber+".dat";
            }
            inputStream =  MainMidlet.instance.getClass().getResourceAsStream(s);
             dataStream = new DataInputStream(inputStream);
             // readByte is signed, so adding 256 lets sizes reach 255; a stored byte of -56
             // becomes 200.
             mapWidth = (short) dataStream.readByte();
             if (mapWidth < 0)
             {
            	 mapWidth += 256;
             }
             mapHeight = (short) dataStream.readByte();
             if (this.mapHeight < 0) {
            	 mapHeight += 256;
             }
            seedTable = new byte[mapWidth][this.mapHeight];
            cropTable = new byte[mapWidth][mapHeight];
            overlayMap = new byte[mapWidth][mapHeight];
            // -2 后跟一个 short，表示上一组三个字节重复的次数
            short short1 = 0;
            // The file is column-major: each column's rows are read in turn. A -2 marker and a
            // short count N mean the last triple fills this cell and N-1 more, so the bytes 1 2 3,
            // -2, 3 fill four cells with 1,2,3.
            for ( dialogX = 0; dialogX < mapWidth; dialogX++)
            {
            	 for ( frameDelay = 0; frameDelay < mapHeight; frameDelay++)
                {
                    if (short1 > 0)
                    {
                        short1--;
                    } else
                    {
                        byte byte1 = dataStream.readByte();
                        if (byte1 == -2)
                        {
                            short1 = (short)(dataStream.readShort() - 1);
                        } else
                        {
                        	gardenerStatus[0] = byte1;
                        	gardenerStatus[1] = dataStream.readByte();
                        	gardenerStatus[2] = dataStream.readByte();
                        }
                    }
                    seedTable[dialogX][frameDelay] = gardenerStatus[0];
                    cropTable[dialogX][frameDelay] = gardenerStatus[1];
                    overlayMap[dialogX][frameDelay] = gardenerStatus[2];
                }
            }
            dataStream.close();
            dataStream = null;
            inputStream = null;
        } catch (Exception _ex)
        {
            ;
        }
        moveOffsetInX = 0;
        moveOffsetInY = 0;
        menuLevel = 1;
        propertyToBuy = 0;
        pendingKey = 8888;
        
        // The viewport starts one tile left of and above the offset focus; cursorTileX 10 with
        // viewOffsetCols 4 gives moveTileX 5.
        moveTileX = (cursorTileX - viewOffsetCols) - 1;
        moveTileY = (cursorTileY - viewOffsetRows) - 1;
         dialogX = 0;
        if (moveTileX <= -1)
        {
            moveTileX = -1;
             dialogX = 1;
        }
        // Past the right edge the view is right-aligned, or centred when it was already pinned
        // left. With viewCols 10 and mapWidth 8, -1 becomes -3; with mapWidth 30 and moveTileX 25
        // it becomes 19.
        if ((moveTileX + viewCols) + 2 > mapWidth - 1)
        {
            if ( dialogX == 1)
            {
                moveTileX -= ((viewCols + 2) - mapWidth) / 2;
            } else
            {
                moveTileX = mapWidth - (viewCols + 1);
            }
        }
         dialogX = 0;
        if (moveTileY <= -1)
        {
            moveTileY = -1;
             dialogX = 1;
        }
        // The vertical check uses >= where the horizontal one uses >, so it adjusts one row
        // sooner.
        if ((moveTileY + viewRows) + 2 >= mapHeight - 1)
        {
            if ( dialogX == 1)
            {
                moveTileY -= ((viewRows + 2) - mapHeight) / 2;
            } else
            {
                moveTileY = mapHeight - (viewRows + 1);
            }
        }
        System.gc();
        this.initPlotArrays();
        // Resetting the phase makes the next loadMap call start again by clearing data.
        bonusCounter = 0;
    }
    
    // 每格图块逐帧向中心收缩的过场效果
    private void drawFlash(Graphics g, int iconNumber)
    {
        // The effect runs for frames 0 to 7, shrinking each 16-pixel cell by drawFrame pixels per
        // side; frame 3 draws 10 by 10 at offset 3. Afterwards drawFrame stays at 101, so it must
        // be set below 8 to replay.
        if (drawFrame >= 8)
        {
            drawFrame = 100;
        }
        if (drawFrame < 8)
        {
            for (int col = 0; col < viewCols; col++)
            {
                for (int row = 0; row < viewRows; row++)
                {
                    drawTiledImage(g, col * 16 + drawFrame, row * 16 + drawFrame, 16 - drawFrame * 2, 16 - drawFrame * 2, iconNumber);
                }
            }
        }
        drawFrame++;
    }
    
    private void drawLabel(Graphics g, int locationX, int locationY, String label)
    {
        // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so the label is centred on the image, 2
        // pixels down.
        g.drawImage(this.bottomImage, locationX, locationY, 20);
        g.setColor(0);
        g.drawString(label, locationX + this.bottomImage.getWidth() / 2, locationY + 2, 17);
    }
    
    private void drawRoundBox(Graphics graphics, int color, int locationX, int locationY, int width, int height)
    {
        graphics.setColor(color);
        graphics.drawRoundRect(locationX, locationY, width, height, 6, 6);
        // The second, inset rectangle makes the border two pixels thick.
        graphics.drawRoundRect(locationX + 1, locationY + 1, width - 2, height - 2, 5, 5);
    }
    
    // 用图片平铺填充指定矩形
    private void drawTiledImage(Graphics graphics, int locationX, int locationY, int width, int height, int imageIndex)
    {
        if (gardenerImages[imageIndex] == null)
        {
            try
            {
            	gardenerImages[imageIndex] = Image.createImage("/meng_" + imageIndex + ".png");
            } catch (Exception e)
            {
                System.out.println("aaaaabbbbaaacc");
            }
        }
        
        // Each axis draws one extra image so partial tiles reach the edge, and the clip trims the
        // overflow; a width of 10 with a 16-pixel image draws one column cut to 10.
        graphics.setClip(locationX, locationY, width, height);
        for(int row = 0; row < height / gardenerImages[imageIndex].getHeight() + 1; ++row) {
            for(int col = 0; col < width / gardenerImages[imageIndex].getWidth() + 1; ++col) {
            	graphics.drawImage(gardenerImages[imageIndex], locationX + col * gardenerImages[imageIndex].getWidth(), locationY + row * gardenerImages[imageIndex].getHeight(), 20);
            }
        }
        // The clip is reset to the full screen, not to the clip that was set before the call.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * 定义字体
     */
    public void measureFont(Graphics g)
    {
        lineHeight = g.getFont().getHeight();
        // charWidth is the width of one CJK glyph, which is used as the width of a single
        // character.
        charWidth = g.getFont().stringWidth("州");
    }
    
    /**
     * 绘制自动换行字符串（以字为单位）
     * 
     * @param g
     *            Graphics
     * @param str
     *            被绘制的字符串
     * @param x
     *            打印字符串的左上角X坐标
     * @param y
     *            打印字符串的左上角Y坐标
     * @param offset
     *            开始绘制的字符下标
     * @param height
     *            最多绘制的行数
     * @param width
     *            每行最多的字符数
     */
    public void drawWrappedText3(Graphics g, String str, int x, int y,
            int offset, int height, int width)
    {

        // Rows are spaced a fixed 18 pixels, not lineHeight. With width 3, "abcdef" draws "abc"
        // and "def", and the final character always flushes the last line.
        int row = 0;
        int col = 0;
        String str_1 = "";
        for (int i = offset; i < str.length(); i++)
        {
            if (row >= height)
            {
                break;
            }
            // '\n' ends a line without being drawn, while '&' is never drawn and restarts the
            // width count without breaking the line.
            if (str.charAt(i) != '\n' && str.charAt(i) != '&')
            {
                str_1 += str.charAt(i);
                
            }

            col++;
            if (col >= width || str.charAt(i) == '\n' || i >= str.length() - 1)
            {
                g.drawString(str_1, x, y + row * 18, 0);
                row++;
                col = 0;
                str_1 = "";
            }
            if (str.charAt(i) == '&')
            {
                col = 0;
            }
        }
    }
    
    public void keyPressed(int keyCode)
    {
        // Keys that match no case below keep their raw code here.
        this.pendingKey = keyCode;
        // 将游戏动作映射成游戏内的方向键值
        switch (getGameAction(keyCode)) {
        case (1):// UP
            pendingKey = -1;
            return;
        case (6) :// DOWN
            pendingKey = -2;
            return;
        case (2):// LEFT
            pendingKey = -3;
            return;
        case (5):// RIGHT
            pendingKey = -4;
            return;
        case (8):// FIRE
            pendingKey = Canvas.KEY_NUM5;
            return;
        default:
            // 左右软键与确认键的映射
            switch (keyCode) {

            case (-22):
            case (-7):
            case (22):
                // When mirrored is set, -6 and -7 swap, so each soft key reports the other's code.
                if (mirrored) {
                    pendingKey = -6;

                }else{
                    pendingKey = -7;

                }
                return;
            case (-21):
            case (-6):
            case (21):
                if (mirrored) {
                    pendingKey = -7;

                }else{
                    pendingKey = -6;

                }
                return;
            case (-20):
            case (-5):
            case (20):
                pendingKey = -5;

                return;
            default:
                return;
            }
        }
    }
    
    
    public void keyReleased(int keyCode)
    {
    	
        int key = keyCode;
        
        // Only direction actions are remapped here; other keys keep their raw code for the checks
        // below.
        switch (getGameAction(key)) {
        case (1):// UP
            key = -1;
            break;
        case (6) :// DOWN
            key = -2;
            break;
        case (2):// LEFT
            key = -3;
            break;
        case (5):// RIGHT
            key = -4;

            break;
        }
        
            // During play, with nextScreenState 0 or 100 and not paused, releasing a direction
            // replaces pendingKey with 8888, whatever key set it.
            if ( (this.gameState == 2) && ((this.nextScreenState == 0) || (this.nextScreenState == 100))
                    && (!this.paused) )
            {
                switch (key)
                {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        this.pendingKey = 8888;
                        break;
                }
            }
            
            // In the menu state where exitFlag is 2, cursorX is 1 and menuMode is 2, releasing a
            // direction also writes 8888.
            if ((exitFlag == 2) && (this.cursorX == 1) && (this.menuMode == 2))
            {
                switch (key)
                {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        this.pendingKey = 8888;
                        break;
                }
            }
        
    }
    
}
