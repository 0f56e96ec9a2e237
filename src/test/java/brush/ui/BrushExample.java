package brush.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** The README's example of a host: BrushFragment on a photo file. */
public class BrushExample {

    /** Shows BrushFragment on the photo file named by the intent extra "photo". */
    public static class BrushHostActivity extends FragmentActivity implements BrushFragment.OnBrushActionListener {

        public Bitmap savedBitmap;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The fragment holds its bitmap only in memory, so a new one is hosted each time
            // rather than a restored one without a bitmap.
            super.onCreate(null);
            BrushFragment fragment = BrushFragment.newInstance();
            fragment.setSourceBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("photo")));
            fragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        public void onSave(Bitmap editedBitmap) {
            this.savedBitmap = editedBitmap;
            finish();
        }

        public void onBack() {
            finish();
        }
    }
}
