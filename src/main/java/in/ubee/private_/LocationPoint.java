package in.ubee.private_;

public class LocationPoint {

    private float x;
    private float y;
    private int floor;

    public LocationPoint(float x, float y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    /**
     * Moves the point in place and returns it for chaining; the floor is unchanged.
     */
    public LocationPoint add(Vector2 v) {
        x += v.getX();
        y += v.getY();
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }

    public void setX(float x) {
        this.x = x;

    }

    public void setY(float y) {
        this.y = y;

    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    @Override
    public String toString() {
        // Only the coordinates are printed, not the floor.
        return x + " " + y;
    }

    public double distanceTo(LocationPoint p) {
        return Math.sqrt((x - p.getX()) * (x - p.getX()) + (y - p.getY()) * (y - p.getY()));
    }
}
