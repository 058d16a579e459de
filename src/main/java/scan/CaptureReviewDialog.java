/*
 * Builds an alert dialog from fields that must be set before it is shown: setImages supplies the
 * Base64 photos and the message, and setOnContinue supplies the step the positive button runs.
 * Each photo is decoded to a bitmap and added to the image container.
 */
package scan;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.gov.tordetra.lannotix.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Dialog that shows the captured face photos (Base64) with a message, and runs a step on "continue". */
public class CaptureReviewDialog extends DialogFragment {

    /**
     * Starts empty, so a dialog shown without setImages shows only the message.
     */
    private List<String> images = new ArrayList<>();
    private String message;
    private Function0<Unit> onContinue;

    public void setImages(List<String> images, String message) {
        this.images = images;
        this.message = message;
    }

    public void setOnContinue(Function0<Unit> onContinue) {
        this.onContinue = onContinue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, because setView makes the AlertDialog its parent.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_capture_review, null);
        ((TextView) view.findViewById(R.id.txt_review_message)).setText(message);
        LinearLayout container = view.findViewById(R.id.review_images);
        for (String image : images) {
            // Invalid Base64 makes decode throw IllegalArgumentException. Bytes that are not an
            // image give a null bitmap, and the ImageView then shows nothing.
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ImageView imageView = new ImageView(requireContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            // A width of 0 with weight 1 gives every photo an equal share of a horizontal
            // container, for example a third each for three photos.
            container.addView(imageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.review_continue, (dialog, which) -> {
                    // With no step set, the button only closes the dialog.
                    if (onContinue != null) {
                        onContinue.invoke();
                    }
                })
                .create();
    }
}
