package in.ubee.private_;

/**
 * A screen size in pixels.
 */
public class ScreenSize {

    /**
     * Kept in the display's current orientation, so width may be smaller than height.
     */
    private final float width;
    private final float height;

    public ScreenSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
