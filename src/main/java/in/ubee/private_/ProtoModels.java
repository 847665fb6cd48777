package in.ubee.private_;

/**
 * Small wire models shared by the indoor parts.
 */
public final class ProtoModels {

    /**
     * Not instantiable; it only holds the nested models.
     */
    private ProtoModels() { }

    /** A 2D point. */
    public static final class Point {
        private final double x;
        private final double y;

        private Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Unset coordinates build as 0. Each build makes a new immutable Point, and the builder
         * can be reused.
         */
        public static final class Builder {
            private double x;
            private double y;

            public Builder setX(double x) {
                this.x = x;
                return this;
            }

            public Builder setY(double y) {
                this.y = y;
                return this;
            }

            public Point build() {
                return new Point(x, y);
            }
        }
    }
}
