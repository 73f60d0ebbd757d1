/*
 * Moves a unit in eight headings at an integer speed. Each move is proposed, checked with the
 * shared collider's placeUnit, and rolled back on refusal. The steering methods treat input as a
 * screen direction: pressing toward the current heading speeds up, the opposite way slows down,
 * and anything else turns one step toward it. render draws the body as a rectangle split into two
 * rotated triangles, filled and then outlined.
 */
import javax.microedition.lcdui.Graphics;

public class Player {

    /**
     * Must be assigned before any Player is built, since the constructor spawns through it.
     */
    public static PlayScreen collider;
    /**
     * The body is drawn 10 wide and 18 tall around the centre; the inner outline is 8 wide, from 3
     * above to 5 below.
     */
    protected static final int halfWidth = 5;
    private static final int smallHalf = 4;
    private static final int halfHeight = 9;
    public static final int cellSize = 18;
    /**
     * Counts rejected moves.
     */
    public int wear = 0;
    public final Point position;
    // Eight compass steps clockwise from up; 8 is the same heading as 0
    protected int direction = 0;
    /**
     * Kept between -1 and 6 by speedUp and slowDown; a negative value moves against the heading.
     */
    private int speed = 0;
    /**
     * Holds the pre-move position for rollback, and render reuses it for the screen point.
     */
    private final Point previous;
    protected final Triangle shape;
    /**
     * Fixed when the class initializes: yellow on a colour display, white otherwise.
     */
    private static int[] colors = buildColors();

    public Player(int size) {
        position = new Point();
        previous = new Point();
        shape = new Triangle();
        spawn(size);
    }

    private static int[] buildColors() {
        if (GameScreen.colorDisplay) {
            return new int[]{0xFF, 0xFF, 0x00};
        }
        return new int[]{0xFF, 0xFF, 0xFF};
    }

    /**
     * Keeps drawing points in [0, range) until placeUnit accepts one.
     */
    public void spawn(int range) {
        do {
            position.setPosition(GameUtils.randomInt(range), GameUtils.randomInt(range));
        } while (!collider.placeUnit(this));
    }

    public final boolean move() {
        previous.setPosition(position.posX, position.posY);
        // Screen y grows downward, so heading 1 is up-right. For example, heading 3 at speed 2
        // moves (10,10) to (12,12).
        switch (direction) {
            case 1:
                position.posX += speed;
                position.posY -= speed;
                break;
            case 2:
                position.posX += speed;
                break;
            case 3:
                position.posX += speed;
                position.posY += speed;
                break;
            case 4:
                position.posY += speed;
                break;
            case 5:
                position.posX -= speed;
                position.posY += speed;
                break;
            case 6:
                position.posX -= speed;
                break;
            case 7:
                position.posX -= speed;
                position.posY -= speed;
                break;
            case 8:
            case 0:
                position.posY -= speed;
                break;
        }
        // On refusal the unit returns to its old spot, stops, and gains wear.
        if (!collider.placeUnit(this)) {
            position.setPosition(previous.posX, previous.posY);
            speed = 0;
            wear++;
            return false;
        }
        return true;
    }

    public final void render(Graphics graphics, int offsetX, int offsetY) {
        // Subtracting the offset converts the position to screen coordinates.
        previous.setPosition(position.posX - offsetX, position.posY - offsetY);
        drawShape(graphics, previous.posX - halfWidth, previous.posY - halfHeight, previous.posX + halfWidth, previous.posY + halfHeight, previous);
        drawOutline(graphics, previous.posX - smallHalf, previous.posY - 3, previous.posX + smallHalf, previous.posY + 5, previous);
    }

    protected void applyColor(Graphics graphics) {
        graphics.setColor(colors[0], colors[1], colors[2]);
    }

    protected final void drawShape(Graphics graphics, int left, int top, int right, int bottom, Point point) {
        applyColor(graphics);
        // The rectangle is split along its diagonal, and each half is rotated about the centre by
        // the heading.
        shape.setVertices(left, top, right, top, right, bottom);
        shape.rotate(point, direction);
        shape.fillTriangle(graphics);
        shape.setVertices(left, top, left, bottom, right, bottom);
        shape.rotate(point, direction);
        shape.fillTriangle(graphics);
    }

    protected void drawOutline(Graphics graphics, int left, int top, int right, int bottom, Point point) {
        graphics.setGrayScale(0);
        shape.setVertices(left, top, right, top, right, bottom);
        shape.rotate(point, direction);
        shape.drawEdges(graphics);
        shape.setVertices(left, top, left, bottom, right, bottom);
        shape.rotate(point, direction);
        shape.drawEdges(graphics);
    }

    private final void speedUp() {
        if (speed < 6) {
            speed++;
        }
    }

    private final void slowDown() {
        // From 0 it goes to -1, and at -1 it stays.
        if (speed > -1) {
            speed--;
        }
    }

    private final void turnLeft() {
        // Turning at rest starts the unit moving at speed 1.
        if (speed == 0) {
            speed = 1;
        }
        direction--;
        // Heading 0 wraps to 7; turnRight lets 8 stand and turns 8 into 1, so 0 and 8 are treated
        // alike everywhere.
        if (direction < 0) {
            direction += 8;
        }
    }

    private final void turnRight() {
        if (speed == 0) {
            speed = 1;
        }
        direction++;
        if (direction > 8) {
            direction -= 8;
        }
    }

    /**
     * Right is heading 2. For example, repeated presses from heading 0 give 1, then 2, then speed
     * increases.
     */
    public final void steerRight() {
        switch (direction) {
            case 0:
            case 1:
            case 7:
            case 8:
                turnRight();
                return;
            case 2:
                speedUp();
                return;
            case 3:
            case 4:
            case 5:
                turnLeft();
                return;
            case 6:
                slowDown();
                return;
        }
    }

    /**
     * Mirror of steerRight: heading 6 speeds up, 2 slows down, and the other headings swing toward
     * 6.
     */
    public final void steerLeft() {
        switch (direction) {
            case 0:
            case 1:
            case 7:
            case 8:
                turnLeft();
                return;
            case 2:
                slowDown();
                return;
            case 3:
            case 4:
            case 5:
                turnRight();
                return;
            case 6:
                speedUp();
                return;
        }
    }

    /**
     * Up is heading 0 or 8. For example, pressing from 7 turns to 8, and the next press speeds up.
     */
    public final void steerForward() {
        switch (direction) {
            case 0:
            case 8:
                speedUp();
                return;
            case 1:
            case 2:
            case 3:
                turnLeft();
                return;
            case 4:
                slowDown();
                return;
            case 5:
            case 6:
            case 7:
                turnRight();
                return;
        }
    }

    /**
     * Down is heading 4: it speeds up there, slows at 0 or 8, and otherwise turns toward 4.
     */
    public final void steerBack() {
        switch (direction) {
            case 0:
            case 8:
                slowDown();
                return;
            case 1:
            case 2:
            case 3:
                turnRight();
                return;
            case 4:
                speedUp();
                return;
            case 5:
            case 6:
            case 7:
                turnLeft();
                return;
        }
    }
}
