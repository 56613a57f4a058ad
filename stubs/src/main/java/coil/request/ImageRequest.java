// Stand-in for Coil's ImageRequest: the data to load and the view to load it into.
package coil.request;

import android.content.Context;
import android.widget.ImageView;

public final class ImageRequest {
    private final Object data;
    private final ImageView target;

    private ImageRequest(Builder builder) {
        data = builder.data;
        target = builder.target;
    }

    public Object getData() {
        return data;
    }

    public ImageView getTarget() {
        return target;
    }

    public static final class Builder {
        private Object data;
        private ImageView target;

        /**
         * The context is dropped here, whereas Coil's request keeps it as ImageRequest.context.
         */
        public Builder(Context context) {}

        public Builder data(Object data) {
            this.data = data;
            return this;
        }

        public Builder target(ImageView target) {
            this.target = target;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
