/*
 * Models one 32-pixel wall tile made of up to four 16-pixel quarter cells chosen by a bitmask,
 * each cell a Rect that bullets can cut down. The constructors build the cells and stamp the wall
 * kind into the level's tileMap. draw repaints the floor tile and then the remaining cells, and
 * onBulletHit trims the struck kind 1 cells, redraws the wall into the level image and clears
 * tileMap for cells that are used up. Everything goes through the static level field, which must
 * be set before any Wall is built.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 可交互碰撞方块
 */
public class Wall {
    /**
     * 方块所属关卡
     */
    public static GameLevel level;

    public final int CELL_COUNT = 4;
    /**
     * 方块X坐标
     */
    public int col;
    /**
     * 方块Y坐标
     */
    public int row;

    /**
     * 方块位置
     */
    public Rect bounds;

    /**
     * 方块类型
     */
    public byte kind;

    /**
     * 包含的细胞掩码
     */
    public byte cellMask;

    /**
     * 碎片列表
     */
    public Vector cells;

    public final byte DIR_TOP = 1;
    public final byte DIR_RIGHT = 2;
    public final byte DIR_BOTTOM = 3;
    public final byte DIR_LEFT = 4;

    /**
     * Starts with all four quarters, but only kinds 1 and 2 get cells; any other kind leaves cells
     * null and tileMap untouched. Only this constructor records col and row.
     */
    public Wall(int col, int row, byte kind) {
        this.col = col;
        this.row = row;
        this.kind = kind;
        this.cellMask = 0x0F;

        bounds = new Rect(col * level.tileSize, row * level.tileSize,
                level.tileSize, level.tileSize);
        switch (kind) {
            case 1:
            case 2:
                assignCells(col, row, kind, cellMask);
                break;
        }
    }

    public Wall(int col, int row, byte kind, byte mask) {
        bounds = new Rect(col * level.tileSize, row * level.tileSize,
                level.tileSize, level.tileSize);
        this.kind = kind;
        this.cellMask = mask;
        assignCells(col, row, kind, mask);
    }

    /**
     * Mask bits 1, 2, 4 and 8 select the top-left, top-right, bottom-left and bottom-right
     * quarters, and each cell writes kind into the tileMap cell at its top-left corner divided by
     * 16. Example: tile (2, 1) with mask 0x0C makes cells at (64, 48) and (80, 48) and sets
     * tileMap[3][4] and tileMap[3][5]. Any earlier cells are replaced.
     */
    public void assignCells(int col, int row, byte type, byte mask) {
        int left = col * level.tileSize;
        int top = row * level.tileSize;
        int cellSize = level.tileSize >> 1;
        cellMask = mask;
        kind = type;
        cells = new Vector();

        if ((mask & 0x1) != 0) { // 左上

            Rect cell = new Rect(left, top, cellSize, cellSize);
            cells.addElement(cell);
            level.tileMap[cell.top / cellSize][cell.left / cellSize] = kind;
        }

        if ((mask & 0x2) != 0) { // 右上

            Rect cell = new Rect(left + cellSize, top, cellSize, cellSize);
            cells.addElement(cell);
            level.tileMap[cell.top / cellSize][cell.left / cellSize] = kind;
        }

        if ((mask & 0x4) != 0) { // 左下

            Rect cell = new Rect(left, top + cellSize, cellSize, cellSize);
            cells.addElement(cell);
            level.tileMap[cell.top / cellSize][cell.left / cellSize] = kind;
        }

        if ((mask & 0x8) != 0) { // 右下

            Rect cell = new Rect(left + cellSize, top + cellSize, cellSize, cellSize);
            cells.addElement(cell);
            level.tileMap[cell.top / cellSize][cell.left / cellSize] = kind;
        }
    }

    /**
     * Clips to the whole tile and paints floor first, so parts already shot away show floor. Each
     * remaining cell is then clipped to its current, possibly trimmed, rect before the brick or
     * block is drawn, and the clip is left set to the last cell.
     */
    public void draw(Graphics g) {
        g.setClip(bounds.left, bounds.top, bounds.width, bounds.height);
        level.floorSprite.drawAt(g, bounds.left, bounds.top);
        Rect cell;
        for (Enumeration e = cells.elements(); e.hasMoreElements(); ) {
            cell = (Rect) e.nextElement();
            switch (kind) {
                case 1:
                    g.setClip(cell.left, cell.top, cell.width, cell.height);
                    level.brickSprite.drawAt(g, cell.left, cell.top);
                    break;
                case 2:
                    g.setClip(cell.left, cell.top, cell.width, cell.height);
                    level.blockSprite.drawCurrent(g, cell.left, cell.top);
                    break;
            }
        }
    }

    /**
     * Kind 2 cells stop the bullet and stay whole. Kind 1 cells are cut by 4 pixels, with shrink
     * for bullet directions 0 and 3 and moveEdge for 1 and 2, and the wall is redrawn into
     * levelImage at once.
     */
    public boolean onBulletHit(Projectile bullet) {
        boolean hit = false;
        Vector removed = new Vector();
        Rect cell;
        for (Enumeration e = cells.elements(); e.hasMoreElements(); ) {
            cell = (Rect) e.nextElement();
            if (bullet.bounds.intersect(cell) != null) {
                hit = true;
                if (kind == 2) {
                    level.addExplosion((byte) 0, bullet.bounds.getCenterX(),
                            bullet.bounds.getCenterY());
                } else if (kind == 1) {
                    level.addExplosion((byte) 0, cell.getCenterX(),
                            cell.getCenterY());
                    // The corner is saved before cutting, so clearTile gets the cell's position
                    // from before this hit.
                    int destroyX = cell.left;
                    int destroyY = cell.top;
                    switch (bullet.direction) {

                        case 0:
                            cell.shrink(0, 4);
                            break;
                        case 1:
                            cell.moveEdge(4, 0);
                            break;
                        case 2:
                            cell.moveEdge(0, 4);
                            break;
                        case 3:
                            cell.shrink(4, 0);
                            break;
                    }
                    draw(level.levelImage.getGraphics());
                    // Empty cells are collected and removed after the loop, because removing
                    // elements from cells while enumerating it would skip entries.
                    if (cell.isEmpty()) {
                        removed.addElement(cell);
                        level.clearTile(destroyX, destroyY);
                    }
                }
            }
        }
        for (int i = 0; hit && i < removed.size(); i++) {
            cells.removeElement(removed.elementAt(i));
        }
        return hit;
    }
}
