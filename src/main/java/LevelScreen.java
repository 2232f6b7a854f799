/*
 * Runs one level of a tile-based digging game on a MIDP canvas. It loads a level file into a grid
 * of tile codes, paints that grid into an off-screen map image, and runs a thread that does one
 * tick per pass: it applies one queued player move, steps enemies and falling pieces, repaints,
 * and sleeps 100 ms. Key presses and commands queue whole-tile moves in moveQueue, and the thread
 * applies them through movePlayer, which can release pieces into pushables; pushBlocks then moves
 * those pieces each tick until they land, crush an enemy or hit the player. Falling cells in map
 * and the entries of pushables are the same int arrays, so a coordinate updated through one is
 * seen through the other. Wins and deaths are handled in run, which reloads through
 * updateProgress, and buildData and loadData write and read the running state as bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen
public class LevelScreen extends GameBase implements Runnable, CommandListener {
    
    /**
     * Off-screen picture of the static map: ground, solid tiles and resting pieces. Dug and
     * collected cells are painted over with the background colour, and paint blits the whole image
     * at the scroll offset. It is created on the first loadLevel and reused after that.
     */
    private Image mapImage;
    /**
     * Status strip drawn below the play area; it is rebuilt only when dirty is set, so paint can
     * blit it every frame.
     */
    private Image statusBar;
    
    /**
     * Indexed by tile code; the constructor fills only codes 10, 20, 21, 30, 40 and 49, and the
     * map drawing looks tiles up by a cell's code.
     */
    private Image tiles[];
    /**
     * Indexed [playerState][animFrame]: row 0 has two frames and row 1 has one, matching
     * frameCounts.
     */
    private Image playerImages[][];
    /**
     * Indexed [direction][frame], using the direction codes 0 up, 1 down, 2 left and 3 right that
     * moveEnemies stores in an enemy's slot 5.
     */
    private Image enemyImages[][];
    private Image levelLabel;
    private Image goalIconOff;
    private Image goalIconOn;
    private Image menuIcon;
    /**
     * Glyphs 0 to 9, each 3 by 5 pixels, used for the two-digit lives counter.
     */
    private Image digits[];

    private Graphics mapGraphics;
    private Graphics statusGraphics;
    
    private Thread thread;
    private boolean running;
    private int screenWidth;
    private int centerX;
    private int playHeight;
    private int centerY;
    private int statusHeight;
    private int mapWidth;
    private int mapHeight;
    private int goalCount;
    /**
     * Scroll position in pixels, added to every map coordinate when drawing. It is positive when a
     * map smaller than the screen is centred, and zero or negative once the camera follows the
     * player.
     */
    private int offsetX;
    private int offsetY;
    private int tileWidth;
    private int halfTileWidth;
    private int tileHeight;
    private int halfTileHeight;
    
    /**
     * Indexed [row][column]; each cell is an array whose first element is the tile code. Codes 30
     * to 44 use the four-element form {code, column, row, falling flag}, and every other cell uses
     * the one-element form. Code 0 is open space, and enemies and falling pieces may enter only
     * cells whose code is below 10.
     */
    private int map[][][];
    /**
     * One record per enemy: {column, row, dx, dy, tick counter, direction, animation frame}. A
     * crushed enemy's slot is set to null instead of being removed, so every loop over this array
     * skips nulls.
     */
    private int enemies[][];
    
    private int exitCol;
    private int exitRow;
    
    /**
     * Player position is kept in pixels; dividing by tileWidth or tileHeight gives the cell, and
     * loadLevel and the queued moves change it only in whole tiles.
     */
    private int playerX;
    private int lastPlayerX;
    private int playerY;
    private int lastPlayerY;
    private int collected;
    private int lives;
    /**
     * 0 while alive and 1 after killPlayer; it selects the image row and the frame count.
     */
    private int playerState;
    private int animFrame;
    /**
     * Pieces that are currently falling or sliding. Each element is the same int array that sits
     * in map with slot 3 set to 1, so pushBlocks moves a piece by relinking that array in map and
     * updating its slots 1 and 2.
     */
    private Vector pushables;
    /**
     * Pending moves as {dx, dy} pixel pairs added by keyPressed; run applies at most one per tick,
     * so quick presses play back one tile at a time.
     */
    private Vector moveQueue;
    
    /**
     * Animation frame counts per playerState; animFrame wraps to 0 on reaching the count, so a
     * dead player shows a single fixed frame.
     */
    private final int frameCounts[] = { 2, 1 };
    /**
     * Frame counts per enemy direction; every direction has two frames.
     */
    private final int enemyFrameCounts[] = { 2, 2, 2, 2 };
    /**
     * Set when the lives, the goal state or the level change what the status strip shows; paint
     * clears it after redrawing.
     */
    private boolean dirty;
    /**
     * Gates the tick body in run. It is written by key handling, showNotify, pause and killPlayer
     * and read by the game thread; volatile makes writes from other threads visible there.
     */
    private volatile boolean inputActive;
    private boolean showingIntro;
    private boolean stageCleared;
    private boolean exitReached;
    private boolean playerDead;
    private boolean gameComplete;

    /**
     * Sets the play area to the screen height minus the 7-pixel status strip, then cuts every
     * sprite from the resource sheets. Any failure while loading images is swallowed and leaves
     * the affected arrays null.
     */
    public LevelScreen() {
        statusHeight = 7;
        screenWidth = getWidth();
        centerX = screenWidth / 2;
        playHeight = getHeight() - statusHeight;
        centerY = playHeight / 2;

        statusBar = Image.createImage(screenWidth, statusHeight);
        statusGraphics = statusBar.getGraphics();

        // Initialize tiles
        try {
            // Load tile image
            tiles = new Image[50];
            Image tmp = Image.createImage("/Tiles.png");
            // The tile sheet is a grid of 10 columns by 5 rows, so a tile code's tens digit picks
            // the row and its units digit picks the column.
            tileWidth = tmp.getWidth() / 10;
            halfTileWidth = tileWidth / 2;
            tileHeight = tmp.getHeight() / 5;
            halfTileHeight = tileHeight / 2;
            // Diggable ground tile
            for (int i = 10; i < 11; i++) {
                // For code 21 the offsets come to (-tileWidth, -2 * tileHeight), so column 1, row
                // 2 of the sheet is shifted onto the crop's origin.
                tiles[i] = cropImage(tmp, tileWidth, tileHeight, -(i - ((i / 10) * 10)) * tileWidth, -(i / 10)
                        * tileHeight);
            }
            // Solid tiles
            for (int i = 20; i < 22; i++) {
                tiles[i] = cropImage(tmp, tileWidth, tileHeight, -(i - ((i / 10) * 10)) * tileWidth, -(i / 10)
                        * tileHeight);
            }
            // Falling block tile
            for (int i = 30; i < 31; i++) {
                tiles[i] = cropImage(tmp, tileWidth, tileHeight, -(i - ((i / 10) * 10)) * tileWidth, -(i / 10)
                        * tileHeight);
            }
            // Collectible tile
            for (int i = 40; i < 41; i++) {
                tiles[i] = cropImage(tmp, tileWidth, tileHeight, -(i - ((i / 10) * 10)) * tileWidth, -(i / 10)
                        * tileHeight);
            }
            // Open exit tile
            for (int i = 49; i < 50; i++) {
                tiles[i] = cropImage(tmp, tileWidth, tileHeight, -(i - ((i / 10) * 10)) * tileWidth, -(i / 10)
                        * tileHeight);
            }
            // Load player images
            tmp = Image.createImage("/PlayerImages.png");
            // The player sheet holds two frames side by side in its top row and one frame in its
            // second row.
            playerImages = new Image[][] {
                    { cropImage(tmp, tileWidth, tileHeight, 0, 0), cropImage(tmp, tileWidth, tileHeight, -tileWidth, 0),
                    },
                    { cropImage(tmp, tileWidth, tileHeight, 0, -(tileHeight)), } };
            // Load enemy images
            tmp = Image.createImage("/EnemyImages.png");
            // The enemy sheet has one row per direction and two frames per row.
            enemyImages = new Image[4][];
            for (int i = 0; i < 4; i++) {
                enemyImages[i] = new Image[] { cropImage(tmp, tileWidth, tileHeight, 0, -(tileHeight * i)),
                        cropImage(tmp, tileWidth, tileHeight, -tileWidth, -(tileHeight * i)), };
            }
            // Status bar
            tmp = Image.createImage("/Status.png");
            // Status.png is a single 7-pixel strip. Ten 3-pixel digits fill x 0 to 29, the label
            // starts at 30 and is 13 wide, the two goal icons start at 43 and 50, and the menu
            // icon runs from 58 to the right edge.
            levelLabel = cropImage(tmp, 13, 7, -30, 0);
            goalIconOff = cropImage(tmp, 7, 7, -43, 0);
            goalIconOn = cropImage(tmp, 8, 7, -50, 0);
            menuIcon = cropImage(tmp, tmp.getWidth() - 58, 7, -58, 0);
            // Digits
            digits = new Image[10];
            for (int i = 0; i < digits.length; i++) {
                // Digit i starts at x = 3 * i, so digit 7 is cut from x 21.
                digits[i] = cropImage(tmp, 3, 5, -3 * i, 0);
            }
        } catch (Exception e) {
        }

        // Commands are added only when BaseCanvas.useCommands is set; otherwise keyPressed handles
        // the soft keys by key code.
        if (BaseCanvas.useCommands) {
            setCommandListener(this);
            addCommand(new Command("操作", Command.OK, 0));
            addCommand(new Command("暂停", Command.CANCEL, 1));
        }
    }

    /**
     * Mirrors the soft keys in keyPressed: OK opens the game menu during play and the pause
     * menu once paused is set, and CANCEL pauses only while the loop runs.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            if (!paused) {
                Qian.show(new OptionMenu(this, OptionMenu.GAME_MODE));
            } else {
                Qian.show(new OptionMenu(this, OptionMenu.PAUSE_MODE));
            }
        } else if (c.getCommandType() == Command.CANCEL && running) {
            setPaused(true);
            pause();
            repaint();
        }
    }

    // Utility method to crop an image.
    private Image cropImage(Image imgSrc, int iW, int iH, int x, int y) {
        // Draws the whole source at negative offsets into a blank iW by iH image, so only the
        // region starting at (-x, -y) stays visible; callers pass negated pixel positions.
        Image img2 = Image.createImage(iW, iH);
        img2.getGraphics().drawImage(imgSrc, x, y, Graphics.LEFT | Graphics.TOP);
        return img2;
    }

    // ---------------------------------------------------
    // Data load/save
    // ---------------------------------------------------
    public void startLoad(int levelNumber, Gauge progressBar) {
        // Starts a new game from the first level with five lives
        level = 0;
        // The levelNumber argument is not used, so a new game always starts at index 0. A load
        // failure is swallowed, and lives is still set to 5 afterwards.
        try {
            loadLevel(progressBar);
        } catch (Exception e) {
        }
        lives = 5;
        progressBar.setValue(100);
    }

    public void updateProgress(Gauge progressBar) {
        // Advances to the next level unless the player died, then
        // restarts the game loop
        if (!playerDead) {
            // A death keeps level, so the same level is reloaded.
            level++;
        }
        try {
            loadLevel(progressBar);
        } catch (Exception e) {
        }
        progressBar.setValue(100);
        startThread();
        repaint();
    }

    /**
     * The level file holds the start column and row as ints, then the width and height as ints,
     * then one byte per cell in column order: every row of column 0, then column 1, and so on.
     * Besides filling map, this method repaints mapImage, counts goals, finds the exit, collects
     * enemies and resets per-level state; loadData relies on it for the grid size, goalCount and
     * exit position.
     */
    public void loadLevel(Gauge progressBar) throws Exception {
        // Files are picked by level as level0.txt, level1.txt and so on. The player start is read
        // in tiles and stored in pixels.
        InputStream is = getClass().getResourceAsStream("/Levels/level" + level + ".txt");
        DataInputStream dis = new DataInputStream(is);
        progressBar.setValue(10);
        // Read player start
        playerX = dis.readInt() * tileWidth;
        playerY = dis.readInt() * tileHeight;
        // Read map
        int w = dis.readInt();
        int h = dis.readInt();
        // Every cell starts in the one-element form, and the loop below swaps in the four-element
        // form where it is needed.
        map = new int[h][w][1];
        mapWidth = w * tileWidth;
        mapHeight = h * tileHeight;
        // Only the first load creates the map image; later loads clear and repaint the same image.
        if (mapImage == null) {
            mapImage = Image.createImage(mapWidth, mapHeight);
            mapGraphics = mapImage.getGraphics();
        }
        mapGraphics.setColor(0xF8ADAB);
        mapGraphics.fillRect(0, 0, mapWidth, mapHeight);
        goalCount = 0;
        pushables = new Vector(10);
        Vector enemyTmp = new Vector(10);
        progressBar.setValue(30);
        for (int x = 0; x < map[0].length; x++) {
            for (int y = 0; y < map.length; y++) {
                map[y][x][0] = dis.readByte();
                if (map[y][x][0] != 0) {
                    // Codes 30 to 44 become {code, column, row, 0}. Flag 0 means resting, and the
                    // stored column and row let pushBlocks find the cell again once the piece
                    // starts to fall.
                    if ((map[y][x][0] >= 30) && (map[y][x][0] < 45)) {
                        map[y][x] = new int[] {
                                map[y][x][0], x, y, 0 };
                    }
                    if (map[y][x][0] == 40) {
                        goalCount++;
                    }
                    // Code 21 marks the closed exit, which collectItem later replaces with code 49
                    // once every goal is taken. If a level has several 21 cells, the last one read
                    // is kept.
                    if (map[y][x][0] == 21) {
                        exitCol = x;
                        exitRow = y;
                    }
                    // Enemy codes 50 to 59 become an enemy record moving up (dy -1, direction 0)
                    // and leave an empty cell. Enemies are never painted into mapImage, because
                    // paint draws them every frame.
                    if (map[y][x][0] >= 50 && map[y][x][0] < 60) {
                        enemyTmp.addElement(new int[] { x, y, 0, -1, 0, 0, 0 });
                        map[y][x] = new int[] { 0 };
                    } else {
                        mapGraphics.drawImage(tiles[map[y][x][0]], x * tileWidth, y * tileHeight, Graphics.LEFT
                                | Graphics.TOP);
                    }
                }
            }
        }
        progressBar.setValue(50);
        enemies = new int[enemyTmp.size()][];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = (int[]) enemyTmp.elementAt(i);
        }
        dis.close();
        progressBar.setValue(70);

        // Reset counters, view offset and state flags
        collected = 0;
        playerState = 0;
        animFrame = 0;
        // A map smaller than the view is centred: with a 128-pixel screen and a 96-pixel map,
        // offsetX = (128 - 96) / 2 = 16. Larger maps start at 0 and scroll in paint.
        if (mapWidth < screenWidth) {
            offsetX = (screenWidth - mapWidth) / 2;
        } else {
            offsetX = 0;
        }
        if (mapHeight < playHeight) {
            offsetY = (playHeight - mapHeight) / 2;
        } else {
            offsetY = 0;
        }
        dirty = true;
        exitReached = false;
        stageCleared = false;
        playerDead = false;
        gameOver = false;
        gameComplete = false;
        // showingIntro makes run show the level banner for two seconds before any tick runs.
        showingIntro = true;

    }

    /**
     * Reads the layout that buildData writes. It first reloads the level file for the saved index,
     * which resets the grid size, goalCount, exit position and view offset. It then overwrites the
     * player state, every cell, the falling list and the enemies with the saved values.
     */
    public void loadData(byte[] data, Gauge progressBar) throws Exception {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        level = dis.readByte();
        // Read level file
        loadLevel(progressBar);

        // Player data
        playerX = dis.readInt();
        playerY = dis.readInt();
        playerState = dis.readByte();
        animFrame = dis.readByte();
        collected = dis.readByte();
        lives = dis.readByte();
        // The image that loadLevel painted shows the level's starting layout, so it is cleared and
        // redrawn from the saved cells.
        mapGraphics.setColor(0xF8ADAB);
        mapGraphics.fillRect(0, 0, mapWidth, mapHeight);
        progressBar.setValue(80);

        // Fixed blocks
        for (int y = 0; y < map[0].length; y++) {
            for (int x = 0; x < map.length; x++) {
                int b = dis.readByte();
                // A cell code from 30 to 44 is followed by its column, row and falling flag; every
                // other code stands alone.
                if ((b >= 30) && (b < 45)) {
                    map[x][y] = new int[] {
                            b, dis.readByte(), dis.readByte(), dis.readByte() };
                } else {
                    map[x][y] = new int[] { b };
                }
                // A falling piece (flag 1) stays out of the image; paint draws it from pushables.
                if (map[x][y][0] > 0 && (map[x][y].length < 4 || map[x][y][3] == 0)) {
                    mapGraphics.drawImage(tiles[map[x][y][0]], y * tileWidth, x * tileHeight, Graphics.LEFT
                            | Graphics.TOP);
                }
            }
        }

        progressBar.setValue(90);
        // Pushable blocks
        byte count = dis.readByte();
        pushables = new Vector(count);
        for (int i = 0; i < count; i++) {
            pushables.addElement(map[dis.readByte()][dis.readByte()]);
        }

        // Enemies
        enemies = new int[dis.readByte()][7];
        for (int i = 0; i < enemies.length; i++) {
            // A leading -1 marks a slot that was null when saved, which keeps the indices aligned;
            // any other marker is followed by the seven record fields.
            if (dis.readByte() == -1) {
                enemies[i] = null;
            } else {
                enemies[i][0] = dis.readByte();
                enemies[i][1] = dis.readByte();
                enemies[i][2] = dis.readByte();
                enemies[i][3] = dis.readByte();
                enemies[i][4] = dis.readByte();
                enemies[i][5] = dis.readByte();
                enemies[i][6] = dis.readByte();
            }
        }
        dis.close();
        progressBar.setValue(100);
    }

    /**
     * Writes the level, the player, every cell, the falling pieces and the enemies into a byte
     * array, in the order loadData reads them, and returns null if writing throws. Each writeByte
     * keeps only the low 8 bits, so cell values, coordinates and counts survive the round trip
     * through readByte only within -128 to 127.
     */
    public byte[] buildData(Gauge progressBar) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Player data
            progressBar.setValue(10);
            dos.writeByte(level);
            dos.writeInt(playerX);
            dos.writeInt(playerY);
            dos.writeByte(playerState);
            dos.writeByte(animFrame);
            dos.writeByte(collected);
            dos.writeByte(lives);
            progressBar.setValue(20);

            // Fixed blocks
            for (int y = 0; y < map[0].length; y++) {
                for (int x = 0; x < map.length; x++) {
                    dos.writeByte(map[x][y][0]);
                    if ((map[x][y][0] >= 30) && (map[x][y][0] < 45)) {
                        dos.writeByte(map[x][y][1]);
                        dos.writeByte(map[x][y][2]);
                        dos.writeByte(map[x][y][3]);
                    }
                }
            }
            progressBar.setValue(50);
            // Pushable blocks
            dos.writeByte(pushables.size());
            for (int i = 0; i < pushables.size(); i++) {
                int p[] = (int[]) pushables.elementAt(i);
                dos.writeByte(p[2]);
                dos.writeByte(p[1]);
            }
            progressBar.setValue(70);
            // Enemies
            dos.writeByte(enemies.length);
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] == null) {
                    dos.writeByte(-1);
                } else {
                    dos.writeByte(0);
                    dos.writeByte(enemies[i][0]);
                    dos.writeByte(enemies[i][1]);
                    dos.writeByte(enemies[i][2]);
                    dos.writeByte(enemies[i][3]);
                    dos.writeByte(enemies[i][4]);
                    dos.writeByte(enemies[i][5]);
                    dos.writeByte(enemies[i][6]);
                }
            }
            progressBar.setValue(80);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------
    // Drawing
    // ---------------------------------------------------
    protected void paint(Graphics g) {
        // During play it draws in layers: black background, scrolled map image, player, enemies,
        // falling pieces, status strip, then any message box. After the final level it instead
        // shows a white screen with a collectible tile in each corner and a two-line message.
        if (!gameComplete) {
            // Clear game screen
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, playHeight);

            // Redraw status bar only if needed
            if (dirty) {
                // Draw status bar
                statusGraphics.setColor(0xffffff);
                statusGraphics.fillRect(0, 0, screenWidth, statusHeight);
                statusGraphics.drawImage(menuIcon, screenWidth - menuIcon.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
                // Draw lives label
                int x = 0;
                statusGraphics.drawImage(levelLabel, x, 0, Graphics.LEFT | Graphics.TOP);
                x += levelLabel.getWidth() + 1;
                // Draw lives number
                statusGraphics.drawImage(digits[(lives / 10) % 10], x, 1, Graphics.LEFT | Graphics.TOP);
                x += digits[0].getWidth() + 1;
                statusGraphics.drawImage(digits[lives % 10], x, 1, Graphics.LEFT | Graphics.TOP);
                // A 20-pixel gap separates the lives counter from the goal icon, which switches to
                // the lit version once collected equals goalCount.
                x += digits[0].getWidth() + 20;
                // Draw status icons
                if (collected == goalCount) {
                    statusGraphics.drawImage(goalIconOn, x, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    statusGraphics.drawImage(goalIconOff, x, 0, Graphics.LEFT | Graphics.TOP);
                }
                dirty = false;
            }

            // Calc offset
            if (((playerX + halfTileWidth > centerX) && (mapWidth + offsetX > screenWidth))
                    || ((playerX + halfTileWidth < centerX - offsetX) && (offsetX < 0))) {
                // The camera follows the player only when the player passes the centre while the
                // map still extends past the right edge, or is left of the centre while the map is
                // scrolled; it then centres on the player and clamps. With a 128-pixel screen, a
                // 320-pixel map and 16-pixel tiles, a player at 200 gives 64 - 200 - 8 = -144,
                // which stands. A player at 304 gives -248, but 320 - 248 = 72 is below 128, so
                // the offset is clamped to -(320 - 128) = -192.
                offsetX = centerX - playerX - halfTileWidth;
                if (mapWidth + offsetX < screenWidth) {
                    offsetX = -(mapWidth - screenWidth);
                } else if (offsetX > 0) {
                    offsetX = 0;
                }
            }
            if (((playerY + halfTileHeight > centerY) && (mapHeight + offsetY > playHeight))
                    || ((playerY + halfTileHeight < centerY - offsetY) && (offsetY < 0))) {
                // The same rule applies vertically, with playHeight as the visible height and
                // centerY as the midline.
                offsetY = centerY - playerY - halfTileHeight;
                if (mapHeight + offsetY < playHeight) {
                    offsetY = -(mapHeight - playHeight);
                } else if (offsetY > 0) {
                    offsetY = 0;
                }
            }

            // Draw map
            g.drawImage(mapImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);

            // Draw player
            g.drawImage(playerImages[playerState][animFrame], offsetX + playerX, offsetY + playerY, Graphics.LEFT
                    | Graphics.TOP);
            // Draw enemies
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    // Enemy positions are in cells, so they are scaled by the tile size; slot 5
                    // picks the direction row and slot 6 the frame.
                    g.drawImage(enemyImages[enemies[i][5]][enemies[i][6]], offsetX + enemies[i][0] * tileWidth, offsetY
                            + enemies[i][1] * tileHeight, Graphics.LEFT | Graphics.TOP);
                }
            }

            // Draw pushable blocks
            int p[];
            for (int i = 0; i < pushables.size(); i++) {
                p = (int[]) pushables.elementAt(i);
                // Falling pieces are left out of mapImage while their flag is 1, so they are drawn
                // here at their current cell each frame.
                g.drawImage(tiles[p[0]], offsetX + p[1] * tileWidth, offsetY + p[2] * tileHeight, Graphics.LEFT
                        | Graphics.TOP);
            }

            // Draw status bar
            g.drawImage(statusBar, 0, playHeight, Graphics.LEFT | Graphics.TOP);

            // Message text comes from the inherited messages and fontStyles arrays, and
            // splitCommas turns each comma into a line break inside the box. The intro and pause
            // boxes are checked separately, so they can be drawn over a result box.
            if (stageCleared) {
                drawText(g, splitCommas(messages[0]), makeFont(fontStyles[0]), true,
                        centerX, centerY);
            } else if (gameOver) {
                drawText(g, splitCommas(messages[1]), makeFont(fontStyles[1]), true, centerX,
                        centerY);
            }
            if (showingIntro) {
                // The banner shows the one-based level number, so index 0 reads as level 1.
                drawText(g, splitCommas("第" + (level + 1) + messages[6]),
                        makeFont(fontStyles[6]), true, centerX, centerY);
            }
            if (paused) {
                drawText(g, splitCommas(messages[5]), makeFont(fontStyles[5]), true, centerX,
                        centerY);
            }
        } else {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, playHeight + statusHeight);
            // The four calls use different anchors to pin the same collectible tile into each
            // corner of the full screen.
            g.drawImage(tiles[40], 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(tiles[40], screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(tiles[40], 0, playHeight + statusHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(tiles[40], screenWidth, playHeight + statusHeight, Graphics.RIGHT | Graphics.BOTTOM);
            // The two messages are joined with a comma so that splitCommas gives one line each,
            // and the box is raised by one line height so it sits around the centre.
            drawTextFonts(
                    g,
                    splitCommas(messages[2] + "," + messages[3]),
                    new Font[] { makeFont(fontStyles[2]), makeFont(fontStyles[3]) },
                    true, centerX, centerY - makeFont(fontStyles[2]).getHeight());
        }
    }

    // ---------------------------------------------------
    // Game loop
    // ---------------------------------------------------
    public void startThread() {
        // A new thread starts only when none exists, or when the previous one has finished while
        // neither running nor paused. If the current thread is still alive, setting running is
        // enough to keep its loop going, which is how run continues on the same thread after
        // updateProgress reloads a level. A paused game whose thread has ended is not restarted
        // here.
        if ((thread == null) || (!running && !paused && !thread.isAlive())) {
            thread = new Thread(this);
            running = true;
            thread.start();
        } else if (thread.isAlive()) {
            running = true;
        }
    }

    /**
     * Clearing running ends run's loop after the current pass, and clearing inputActive makes any
     * remaining pass skip the tick body.
     */
    public void pause() {
        running = false;
        inputActive = false;
    }

    public void hideNotify() {
        pause();
    }

    /**
     * moveQueue is created only here, and the new queue replaces any moves left over from before
     * the screen was hidden.
     */
    public void showNotify() {
        startThread();
        moveQueue = new Vector();
        inputActive = true;
    }

    /**
     * Switches to the single-frame death image and sets playerDead, which run handles after the
     * current tick. inputActive is set because run checks playerDead only inside the input-gated
     * block, and paused is cleared.
     */
    public void killPlayer() {
        GameBase.discardPair(50, 500);
        playerState = 1;
        animFrame = 0;
        playerDead = true;
        inputActive = true;
        setPaused(false);
    }

    // Moves enemy walking in map
    private void moveEnemies() {
        // Each live enemy moves one cell every fourth call. run calls this once per tick, so an
        // enemy steps roughly every 400 ms plus processing time. Whether or not it moved, an enemy
        // kills the player when the two are orthogonally adjacent.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                // Slot 4 counts calls from 0 to 3; the step happens when it reaches 4, and it then
                // resets.
                enemies[i][4]++;
                if (enemies[i][4] == 4) {
                    enemies[i][4] = 0;
                    int nx = enemies[i][0] + enemies[i][2];
                    int ny = enemies[i][1] + enemies[i][3];
                    boolean collide = false;
                    for (int j = 0; j < enemies.length; j++) {
                        if (enemies[j] != null && enemies[j][0] == nx && enemies[j][1] == ny) {
                            collide = true;
                        }
                    }
                    // A step is blocked by another enemy on the target cell or by any cell code of
                    // 10 or more, so enemies walk only through open space. When blocked, the enemy
                    // picks a random new direction, which may be the same blocked one, and tries
                    // again four calls later.
                    if (collide || map[ny][nx][0] >= 10) {
                        // The random value also serves as the image row for paint.
                        enemies[i][5] = GameBase.randomInt(4);
                        switch (enemies[i][5]) {
                        case 0: // Up
                            enemies[i][2] = 0;
                            enemies[i][3] = -1;
                            break;
                        case 1: // Down
                            enemies[i][2] = 0;
                            enemies[i][3] = 1;
                            break;
                        case 2: // Left
                            enemies[i][2] = -1;
                            enemies[i][3] = 0;
                            break;
                        case 3: // Right
                            enemies[i][2] = 1;
                            enemies[i][3] = 0;
                            break;
                        }
                    } else {
                        enemies[i][0] = nx;
                        enemies[i][1] = ny;
                    }
                }

                // Adjacency is tested against the player's cell in the four orthogonal directions
                // only; sharing the same cell or touching diagonally does not kill here.
                if (enemies[i][0] == playerX / tileWidth && enemies[i][1] - 1 == playerY / tileHeight) {
                    killPlayer();
                } else if (enemies[i][0] == playerX / tileWidth && enemies[i][1] + 1 == playerY / tileHeight) {
                    killPlayer();
                } else if (enemies[i][0] - 1 == playerX / tileWidth && enemies[i][1] == playerY / tileHeight) {
                    killPlayer();
                } else if (enemies[i][0] + 1 == playerX / tileWidth && enemies[i][1] == playerY / tileHeight) {
                    killPlayer();
                }

            }
        }
    }

    /**
     * Each pass shows any pending intro and then runs one tick, but only while the level is
     * neither cleared nor lost and input is active. A tick applies one queued move, advances the
     * animation, moves enemies and falling pieces, repaints, sleeps 100 ms and checks for a win or
     * a death. Level changes call updateProgress from this thread, so loading happens inside the
     * loop.
     */
    public void run() {
        while (running) {
            try {
                // Show the level intro for a while
                if (showingIntro) {
                    // The intro blocks the loop for two seconds, and keyPressed ignores moves
                    // while showingIntro is set.
                    repaint();
                    Thread.sleep(2000);
                    showingIntro = false;
                    repaint();
                }
                if (!stageCleared && !gameOver) {
                    if (inputActive) {
                        // Execute pending moves
                        if (moveQueue.size() > 0) {
                            // Only the head of the queue is used each tick, and it is removed
                            // after the move whether or not the move succeeded.
                            int p[] = (int[]) moveQueue.elementAt(0);
                            movePlayer(p[0], p[1]);
                            moveQueue.removeElementAt(0);
                        }
                        // Animation frame for player
                        animFrame++;
                        if (animFrame == frameCounts[playerState]) {
                            animFrame = 0;
                        }
                        // Moves enemies
                        moveEnemies();
                        // Enemy animation advances after moveEnemies and uses the direction it may
                        // just have changed, so the frame wraps by that direction's count.
                        for (int i = 0; i < enemies.length; i++) {
                            if (enemies[i] != null) {
                                // Animation frame for enemy
                                enemies[i][6]++;
                                if (enemies[i][6] == enemyFrameCounts[enemies[i][5]]) {
                                    enemies[i][6] = 0;
                                }
                            }
                        }

                        // Check for pushable items
                        pushBlocks();

                        // serviceRepaints waits for the paint to finish before the sleep, so each
                        // tick's state is on screen before the next tick changes it.
                        repaint();
                        serviceRepaints();

                        // Wait for a moment
                        Thread.sleep(100);
                        // On a win the loop is stopped, the cleared message appears after one
                        // second and is held for three. After index 10 the completion screen is
                        // shown and control returns to the main menu; otherwise the next level
                        // loads.
                        if (exitReached) {
                            pause();
                            repaint();
                            Thread.sleep(1000);
                            stageCleared = true;
                            repaint();
                            Thread.sleep(3000);
                            if (level == 10) {
                                gameComplete = true;
                                repaint();
                                Thread.sleep(3000);
                                Qian.showMainMenu();
                            } else {
                                // updateProgress gets a new Gauge for its progress calls. It
                                // reloads the level and calls startThread, which sets running
                                // again because this thread is still alive.
                                updateProgress(new Gauge("123321", false, 100, 0));
                            }
                        } else if (playerDead) {
                            // A death costs one life and marks the status strip for redraw. At
                            // zero lives the game-over box shows for three seconds before the main
                            // menu; otherwise updateProgress reloads the same level, because
                            // playerDead is still set when it checks.
                            pause();
                            lives--;
                            dirty = true;
                            repaint();
                            Thread.sleep(1000);
                            if (lives == 0) {
                                gameOver = true;
                                repaint();
                                Thread.sleep(3000);
                                Qian.showMainMenu();
                            } else {
                                updateProgress(new Gauge("123321", false, 100, 0));
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Clears the cell in both the image and the grid, then applies its type's effect: a 40 counts
     * toward goalCount, and a 49 sets exitReached so run ends the level.
     */
    private void collectItem(int col, int row, int type) {
        eraseTile(col * tileWidth, row * tileHeight);
        map[row][col] = new int[] { 0 };
        if (type == 40) {
            collected++;
            // The exit opens on the collect that reaches goalCount. Its cell becomes code 49,
            // which movePlayer lets the player enter.
            if (collected >= goalCount) {
                // Open goal
                map[exitRow][exitCol] = new int[] { 49 };
                mapGraphics.drawImage(tiles[49], exitCol * tileWidth, exitRow * tileHeight, Graphics.LEFT | Graphics.TOP);
                dirty = true;
            }
        } else if (type == 49) {
            // Goal!
            exitReached = true;
        }
    }

    /**
     * Moves each falling piece at most one cell per tick. A piece drops into open space below, or
     * slides sideways off a resting piece when that side and the cell below it are clear. A piece
     * that would fall onto the player is either collected (codes 40 and up) or kills the player. A
     * piece that can go nowhere is landed and drawn back into mapImage, unless it sits on a piece
     * that is still falling, in which case it waits in the list.
     */
    private void pushBlocks() {
        if (pushables.size() > 0) {
            // The player's cell is computed once per call, since the player does not move during
            // pushBlocks.
            int px = playerX / tileWidth;
            int py = playerY / tileHeight;
            for (int i = 0; i < pushables.size(); i++) {
                int p[] = (int[]) pushables.elementAt(i);
                // Ensure there are no enemies that would stand in way
                boolean leftCollide = false;
                boolean rightCollide = false;
                // An enemy beside the piece blocks a sideways slide on that side only.
                for (int j = 0; j < enemies.length; j++) {
                    if (enemies[j] != null) {
                        if (enemies[j][0] == p[1] - 1 && enemies[j][1] == p[2]) {
                            leftCollide = true;
                        } else if (enemies[j][0] == p[1] + 1 && enemies[j][1] == p[2]) {
                            rightCollide = true;
                        }
                    }
                }
                // Empty space just below item
                if (map[p[2] + 1][p[1]][0] < 10) {
                    // Ensure it is not player that would get in way!
                    if ((p[1] != px) || (p[2] + 1 != py)) {
                        // An enemy in the cell below is crushed: its slot is set to null, and the
                        // piece then moves into that cell.
                        for (int j = 0; j < enemies.length; j++) {
                            if (enemies[j] != null) {
                                // It's enemy!
                                if ((p[1] == enemies[j][0]) && (p[2] + 1 == enemies[j][1])) {
                                    enemies[j] = null;
                                    break;
                                }
                            }
                        }
                        // Move item
                        map[p[2] + 1][p[1]] = map[p[2]][p[1]];
                        map[p[2]][p[1]] = new int[] { 0 };
                        // The piece's array has moved down one row in map, and its stored row is
                        // updated through the shared reference, so pushables sees the new
                        // position.
                        p[2]++;
                    } else {
                        // Item will fall to player!
                        pushables.removeElementAt(i--);
                        // Ensure collecting sequence is followed
                        if (p[0] >= 40) {
                            // Among falling pieces, codes 40 to 44 are collectibles, so
                            // collectItem counts this one and the player survives.
                            collectItem(p[1], p[2], p[0]);
                        } else {
                            // A non-collectible piece landing on the player is marked resting and
                            // drawn in place, and then the player dies.
                            map[p[2]][p[1]][3] = 0; // Fallen!
                            mapGraphics.drawImage(tiles[map[p[2]][p[1]][0]], p[1] * tileWidth, p[2] * tileHeight,
                                    Graphics.LEFT | Graphics.TOP);
                            // Block Hit!!
                            killPlayer();
                        }
                    }
                } else if (map[p[2] + 1][p[1]][0] >= 30 && map[p[2] + 1][p[1]][0] < 40 && map[p[2] + 1][p[1]][3] == 0
                        && (px != p[1] + 1 || py != p[2]) && map[p[2]][p[1] + 1][0] < 10 && map[p[2] + 1][p[1] + 1][0] < 10 && !rightCollide) {
                    // Resting block just below and right side is free
                    // Move item to right side
                    map[p[2]][p[1] + 1] = map[p[2]][p[1]];
                    map[p[2]][p[1]] = new int[] { 0 };
                    // Sliding right moves the array one column over and updates its stored column.
                    // For example, a piece in column 5 resting on a block moves to column 6 when
                    // column 6 of its row and of the row below is open, and it drops on the next
                    // tick if the space below is still clear.
                    p[1]++;
                } else if (map[p[2] + 1][p[1]][0] >= 30 && map[p[2] + 1][p[1]][0] < 40 && map[p[2] + 1][p[1]][3] == 0
                        && (px != p[1] - 1 || py != p[2]) && map[p[2]][p[1] - 1][0] < 10 && map[p[2] + 1][p[1] - 1][0] < 10 && !leftCollide) {
                    // Resting block just below and left side is free
                    // Move item to left side
                    map[p[2]][p[1] - 1] = map[p[2]][p[1]];
                    map[p[2]][p[1]] = new int[] { 0 };
                    p[1]--;
                } else if (map[p[2] + 1][p[1]][0] < 30 || map[p[2] + 1][p[1]][0] >= 45 || map[p[2] + 1][p[1]][3] == 0) {
                    // Ground just below item is not a pushable item
                    // => item has landed - remove from pushables
                    GameBase.discardPair(50, 100);
                    // Removing with i-- makes the loop revisit the same index, which now holds the
                    // next piece.
                    pushables.removeElementAt(i--);
                    // Flag 0 marks the piece as resting again, so buildData saves it as part of
                    // mapImage and movePlayer can push or release it later.
                    map[p[2]][p[1]][3] = 0; // Fallen!
                    mapGraphics.drawImage(tiles[p[0]], p[1] * tileWidth, p[2] * tileHeight, Graphics.LEFT
                            | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Paints the background colour over one tile in mapImage; x and y are pixels, not cells.
     */
    private void eraseTile(int x, int y) {
        mapGraphics.setColor(0xF8ADAB);
        mapGraphics.fillRect(x, y, tileWidth, tileHeight);
    }

    // Moves player by the specific amount in map
    private void movePlayer(int moveX, int moveY) {
        // The previous position is kept so that the end of the method can tell whether the player
        // actually moved.
        lastPlayerX = playerX;
        lastPlayerY = playerY;
        // Target cell of the move. Moves are whole tiles, so a step of tileWidth to the right from
        // pixel 32 with 16-pixel tiles gives column 3.
        int px = (playerX + moveX) / tileWidth;
        int py = (playerY + moveY) / tileHeight;

        // Codes below 20, open space and diggable ground, are entered and dug out. Codes of 20 and
        // above, including the closed exit 21, stop the player unless one of the cases below
        // applies.
        if (map[py][px][0] < 20) {
            // Ground
            playerX += moveX;
            playerY += moveY;
            eraseTile(playerX, playerY);
            map[py][px] = new int[] { 0 };
        } else if (moveX != 0 && map[py][px][0] >= 30 && map[py][px][0] < 40) {
            // Pushable item - push horizontally
            int px2 = px;
            // Only horizontal pushes of codes 30 to 39 are allowed. px2 is the cell beyond the
            // piece in the push direction, and it must be open and free of enemies.
            if (moveX > 0) {
                px2++;
            } else {
                px2--;
            }
            // Ensure the next cell is empty
            if (map[py][px2][0] < 10) {
                // Ensure there is no opponents on the way
                boolean enemyCollision = false;
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i] != null) {
                        if ((enemies[i][0] == px2) && (enemies[i][1] == py)) {
                            enemyCollision = true;
                        }
                    }
                }
                if (!enemyCollision) {
                    // Move player and item
                    playerX += moveX;
                    playerY += moveY;
                    // The player now stands on the piece's old cell, so erasing there removes the
                    // piece's old image.
                    eraseTile(playerX, playerY);
                    map[py][px2] = map[py][px];
                    map[py][px] = new int[] { 0 };
                    // A horizontal push changes only the column, so only slot 1 is updated.
                    map[py][px2][1] = px2;
                    // Ground below pushed item
                    if (map[py + 1][px2][0] >= 10 && (map[py + 1][px2][0] < 30 || map[py + 1][px2][0] > 45 || map[py + 1][px2][3] != 1)) {
                        mapGraphics.drawImage(tiles[map[py][px2][0]], px2 * tileWidth, py * tileHeight, Graphics.LEFT
                                | Graphics.TOP);
                    } else {
                        // Air below pushed item => it will fall!
                        pushables.addElement(map[py][px2]);
                        // Setting the flag keeps the piece out of later release scans and tells
                        // loadData not to draw it into the image.
                        map[py][px2][3] = 1;
                    }
                }
            }
        } else if (map[py][px][0] >= 40 && map[py][px][0] < 50) {
            // Item or goal - move and collect!
            playerX += moveX;
            playerY += moveY;
            // Only codes below 45 have a flag slot, and the exit code 49 is a one-element cell, so
            // the code is checked before slot 3 is read. A falling collectible is removed from
            // pushables before it is collected.
            if (map[py][px][0] < 45) {
                if (map[py][px][3] != 0) {
                    pushables.removeElement(map[py][px]);
                }
            }
            collectItem(px, py, map[py][px][0]);
        }

        // The rest of the method runs only after an actual move, so walking into a wall releases
        // nothing.
        if (lastPlayerX != playerX || lastPlayerY != playerY) {
            // Collectible right above the new position?
            if ((py - 1 >= 0) && (map[py - 1][px][0] >= 40) && (map[py - 1][px][0] < 45)) {
                // A collectible directly above the new cell drops onto the player and is collected
                // at once, and the resting pieces stacked above it in that column then start to
                // fall.
                if (map[py - 1][px][3] != 0) {
                    // Remove item from pushables
                    pushables.removeElement(map[py - 1][px]);
                }
                // Collect
                collectItem(px, py - 1, map[py - 1][px][0]);
                // Check for other fixed blocks to throw
                for (int j = py - 2; (j > 0) && (map[j][px][0] >= 30) && (map[j][px][0] < 45) && (map[j][px][3] == 0); j--) {
                    // The upward scan stops at the first cell that isn't a resting piece of code
                    // 30 to 44, and it never reaches row 0 because it requires j > 0.
                    pushables.addElement(map[j][px]);
                    eraseTile(px * tileWidth, j * tileHeight);
                    map[j][px][3] = 1;
                }
            }

            // For horizontal or downward moves, the cell above the player's previous position is
            // checked. px2 steps back against moveX, and py2 is one row above the new cell, or two
            // for a downward move. Moving right from column 4 to 5 on row 7 checks column 4, row
            // 6, and moving down from row 7 to 8 in column 4 also checks column 4, row 6. Upward
            // moves skip this, because the cell above the old position is then the player's new
            // cell.
            if (moveY >= 0) {
                int px2 = px;
                int py2 = py - 1;
                if (moveX > 0) {
                    px2--;
                } else if (moveX < 0) {
                    px2++;
                }
                if (moveY > 0) {
                    py2--;
                }

                // Look for fixed blocks to throw
                for (int j = py2; (j > 0) && (map[j][px2][0] >= 30) && (map[j][px2][0] < 45) && (map[j][px2][3] == 0); j--) {
                    // Each released piece is erased from mapImage and flagged, so from then on
                    // paint draws it from pushables.
                    pushables.addElement(map[j][px2]);
                    eraseTile(px2 * tileWidth, j * tileHeight);
                    map[j][px2][3] = 1;
                }
            }
        } // if
    }

    // Player control
    public void keyPressed(int keyCode) {
        // Game actions are resolved first; the number keys 2, 8, 4 and 6 are checked only when the
        // key maps to none of the four directions.
        int key = getGameAction(keyCode);
        // Right soft key
        if (keyCode == rightSoftKeyCode) {
            // The right soft key pauses only while the loop is running, and it repaints either way
            // so that the pause box appears.
            if (running) {
                setPaused(true);
                pause();
            }
            repaint();
        // Left soft key
        } else if (keyCode == leftSoftKeyCode) {
            if (!paused) {
                Qian.show(new OptionMenu(this, OptionMenu.GAME_MODE));
            } else {
                Qian.show(new OptionMenu(this, OptionMenu.PAUSE_MODE));
            }
        } else if ((!paused) && !exitReached && !playerDead && !showingIntro) {
            // Moves are accepted only when the game is not paused, not during the intro, and not
            // after the level is won or lost. Each accepted move queues a whole-tile pixel step
            // for run.
            inputActive = true;
            switch (key) {
            case UP:
                moveQueue.addElement(new int[] { 0, -tileHeight });
                break;
            case DOWN:
                moveQueue.addElement(new int[] { 0, tileHeight });
                break;
            case LEFT:
                moveQueue.addElement(new int[] { -tileWidth, 0 });
                break;
            case RIGHT:
                moveQueue.addElement(new int[] { tileWidth, 0 });
                break;
            default:
                // Number keys
                switch (keyCode) {
                case KEY_NUM2:
                    moveQueue.addElement(new int[] { 0, -tileHeight });
                    break;
                case KEY_NUM8:
                    moveQueue.addElement(new int[] { 0, tileHeight });
                    break;
                case KEY_NUM4:
                    moveQueue.addElement(new int[] { -tileWidth, 0 });
                    break;
                case KEY_NUM6:
                    moveQueue.addElement(new int[] { tileWidth, 0 });
                    break;
                }
                break;
            }
        }
    }

    // Splits comma separated string into substrings
    public String[] splitCommas(String str) {
        // Counts the commas first to size the array, then peels off the text before each comma.
        // "a,b,c" gives a count of 2 and {"a", "b", "c"}; a string with no commas gives one
        // element, and two commas in a row give an empty line.
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ',') {
                count++;
            }
        }
        String ret[] = new String[count + 1];
        for (int i = 0; i < count; i++) {
            ret[i] = str.substring(0, str.indexOf(','));
            str = str.substring(str.indexOf(',') + 1);
        }
        ret[count] = str;
        return ret;
    }

    // Draws text into the screen with specified font.
    public void drawText(Graphics g, String text[], Font fnt, boolean surround, int cx, int y) {
        // Repeats the single font once per line so that drawTextFonts can take a per-line font
        // array.
        Font fonts[] = new Font[text.length];
        for (int i = 0; i < fonts.length; i++) {
            fonts[i] = fnt;
        }
        drawTextFonts(g, text, fonts, surround, cx, y);
    }

    // Draws text into the screen with specified font array.
    private void drawTextFonts(Graphics g, String text[], Font fnt[], boolean surround, int cx, int y) {
        // The box width comes from the widest line and its height from the sum of the line
        // heights, and the lines are centred on cx going down from y.
        int max_w = 0;
        int dy = 0;
        int height = 0;
        for (int i = 0; i < text.length; i++) {
            max_w = Math.max(fnt[i].stringWidth(text[i]), max_w);
            height += fnt[i].getHeight();
        }
        g.setColor(0xffffff);
        // The white fill starts 2 pixels left of half the widest line and 2 pixels above y. For
        // lines up to 40 pixels wide centred at 64, the box starts at x 42 and is 42 pixels wide.
        g.fillRect(cx - max_w / 2 - 2, y - 2, max_w + 2, height + 2);
        g.setColor(0x000000);
        for (int i = 0; i < text.length; i++) {
            g.setFont(fnt[i]);
            g.drawString(text[i], cx, y + dy, Graphics.HCENTER | Graphics.TOP);
            dy += fnt[i].getHeight();
        }
        if (surround) {
            // The frame uses the same rectangle as the fill and is drawn in black, because the
            // colour was already switched for the text.
            g.drawRect(cx - max_w / 2 - 2, y - 2, max_w + 2, height + 2);
        }
    }

}
