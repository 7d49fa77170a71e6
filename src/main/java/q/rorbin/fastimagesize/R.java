package q.rorbin.fastimagesize;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131886115;
    }

    public static final class id {
        private id() {}

        public static final int fast_image_size;

        static {
            fast_image_size = 2131362034;
        }
    }
}
