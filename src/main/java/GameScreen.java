/*
 * Runs a game canvas driven by its own thread. Each run first shows a loading form, calls setup
 * with the stored speed, level and score, runs one update and then shows the canvas. After that it
 * loops, painting, waiting for the paint to finish, updating, and sleeping out the rest of
 * frameDelay. Key presses are mapped to overridable hooks and are handled only while running.
 * gameOver stops the loop, records a higher score in SaveStore and shows a result form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable {

    protected final int width;
    protected final int height;
    private final GameMidlet midlet;
    private Thread thread;
    /**
     * When false, the next run does the loading and setup step; start clears it, while startThread
     * alone leaves it set.
     */
    private boolean started;
    protected boolean running;
    /**
     * Milliseconds per frame; the default of 1000 gives one frame per second unless a subclass
     * lowers it.
     */
    protected int frameDelay = 1000;
    private long frameStart;
    /**
     * Static, so each constructor overwrites it from the display; Player reads it once, when its
     * class initializes.
     */
    public static boolean colorDisplay;

    public GameScreen(GameMidlet midlet) {
        this.midlet = midlet;
        colorDisplay = Display.getDisplay(midlet).isColor();
        addCommand(new Command("Pause", Command.BACK, 0));
        setCommandListener(midlet);
        // Captured once at construction, so a later change in canvas size is not reflected here.
        width = getWidth();
        height = getHeight();
    }

    public final void start() {
        started = false;
        startThread();
    }

    /**
     * Repeats go through the same dispatch, so a held key keeps acting.
     */
    protected final void keyRepeated(int key) {
        keyPressed(key);
    }

    /**
     * Shares the lock with gameOver and stopLoop, so a key action cannot interleave with stopping.
     */
    protected final synchronized void keyPressed(int key) {
        if (!running) {
            return;
        }
        // The game action is tried first, and the raw codes below are used only when it matches
        // none of these five. Digits 4, 6, 2, 8 and 5 mirror the directions and fire, while 1, 3,
        // 7 and 9 go to their own hooks.
        switch (getGameAction(key)) {
            case LEFT:
                moveLeft();
                return;
            case RIGHT:
                moveRight();
                return;
            case UP:
                moveUp();
                return;
            case DOWN:
                moveDown();
                return;
            case FIRE:
                fire();
                return;
        }
        switch (key) {
            case -3:
            case '4':
                moveLeft();
                return;
            case -4:
            case '6':
                moveRight();
                return;
            case -1:
            case '2':
                moveUp();
                return;
            case -2:
            case '8':
                moveDown();
                return;
            case -5:
            case '5':
                fire();
                return;
            case '1':
                onKey1();
                return;
            case '3':
                onKey3();
                return;
            case '7':
                onKey7();
                return;
            case '9':
                onKey9();
                return;
        }
    }

    /**
     * These hooks do nothing here; subclasses override them to react to input and drive the game.
     */
    protected void fire() {
    }
    protected void moveUp() {
    }
    protected void moveDown() {
    }
    protected void moveLeft() {
    }
    protected void moveRight() {
    }
    protected void onKey1() {
    }
    protected void onKey3() {
    }
    protected void onKey7() {
    }
    protected void onKey9() {
    }
    protected void setup(int speed, int level, int score) {
    }
    protected void update() {
    }
    protected void paint(Graphics graphics) {
    }

    /**
     * Each call starts a fresh thread and stores it, which makes any older loop quit at its next
     * check.
     */
    public final synchronized void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // Setup runs once per start, behind a loading form. One update runs before the canvas is
        // shown so the first frame has state to paint.
        if (started == false) {
            started = true;
            Form form = new Form("Please Wait!");
            form.append("loading...\n");
            midlet.showScreen(form);
            setup(SaveStore.speed, SaveStore.level, SaveStore.score);
            update();
            midlet.showScreen(this);
        }
        // Set only after setup, so keys pressed during loading are ignored.
        running = true;
        // ends when stopped, or when startThread has handed the game to a new thread
        while (running && thread == Thread.currentThread()) {
            frameStart = System.currentTimeMillis();
            repaint();
            // Blocks until paint finishes, so update never changes state mid-paint.
            serviceRepaints();
            update();
            // frameStart now holds the time left in this frame
            frameStart = frameDelay - (System.currentTimeMillis() - frameStart);
            try {
                // With frameDelay 1000, a 300 ms frame sleeps 700, and a 1200 ms frame gives -200,
                // which is clamped to 0.
                Thread.sleep(frameStart < 0L ? 0L : frameStart);
            } catch (InterruptedException e) {
                gameOver(-1);
                return;
            }
        }
    }

    public final synchronized void gameOver(int newScore) {
        // Only the first call after a run shows the form; later calls return at once.
        if (!running) {
            return;
        }
        stopLoop();
        Form form = new Form("Game Over");
        form.addCommand(new Command("New", Command.OK, 1));
        form.addCommand(new Command("Menu", Command.CANCEL, 2));
        form.append("score: " + newScore + "\n");
        // Strictly greater, so tying the record keeps the old score and its date.
        if (newScore > SaveStore.score) {
            form.append("NEW RECORD!");
            SaveStore.score = newScore;
            SaveStore.scoreDate = System.currentTimeMillis();
        } else {
            form.append("record: " + SaveStore.score);
        }
        form.setCommandListener(midlet);
        midlet.showScreen(form);
    }

    /**
     * The thread is not interrupted; a sleeping loop finishes its sleep and then exits on the
     * check.
     */
    public final synchronized void stopLoop() {
        running = false;
        thread = null;
    }
}
