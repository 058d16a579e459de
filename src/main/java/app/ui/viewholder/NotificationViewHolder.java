/*
 * Fills a notification card from the JSON message stored on a Notification. It shows the message
 * text and a date and a time, both taken from one parsed timestamp. Depending on the message kind,
 * it then shows either a subtitle or the id view. The new-message badge is hidden on each bind
 * that gets through parsing. Selection swaps between the selected and unselected box drawables.
 */
package app.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringLookup;
import androidx.appcompat.content.res.AppCompatResources;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private TextView messageView;
    private TextView subtitleView;
    private TextView dateView;
    private TextView timeView;
    private TextView idView;
    private TextView badgeView;
    private View rootView;

    public NotificationViewHolder(View view){
        super(view);

        // The root is the item view itself, not a child found by id, so the selection background
        // covers the whole item.
        rootView = view;

        messageView = view.findViewById(R.id.notification_message);
        dateView = view.findViewById(R.id.card_info_registration);
        timeView = view.findViewById(R.id.card_info_registration_time);
        idView = view.findViewById(R.id.notification_id);
        badgeView = view.findViewById(R.id.new_msg_badge);
        subtitleView = view.findViewById(R.id.card_subtitle);

    }

    /**
     * Binds the notification into the item views.
     */
    public void bind(Context ctx, Notification notification){

        try {
            // The JSON keys, date patterns and the compared message value all come from
            // StringLookup.
            JSONObject json = notification.getJSONMessage();
            String message = json.getString(StringLookup.lookup("",""));
            String date =
                    json.getString(StringLookup.lookup("",""));

            // One formatter parses the stored timestamp. applyPattern then reuses it twice to
            // print the date and the time from the same Date.
            SimpleDateFormat formatter =
                    new SimpleDateFormat(StringLookup.lookup("",""));
            Date dateObj = formatter.parse(date);

            // The raw message value goes through Notification.Label.getMessage before display.
            messageView.setText(Notification.Label.getMessage(message));
            formatter.applyPattern(StringLookup.lookup("",""));
            dateView.setText(formatter.format(dateObj));

            formatter.applyPattern(StringLookup.lookup("",""));
            timeView.setText(formatter.format(dateObj));

            // For one message kind the JSON also carries a subtitle, which is shown while the id
            // view is hidden.
            if(message.equals(StringLookup.lookup("",""))){
                String subtitle = json.getString(StringLookup.lookup("",""));

                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);

                idView.setText(notification.getId().toString());
                idView.setVisibility(View.GONE);
                // The id text is set in both branches but drawn transparent, so the view holds it
                // without it being readable.
                idView.setTextColor(ctx.getResources().getColor(android.R.color.transparent));
            }else{
                idView.setText(notification.getId().toString());
                idView.setTextColor(ctx.getResources().getColor(android.R.color.transparent));
                idView.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
            }
            badgeView.setVisibility(View.GONE);

        } catch (JSONException | ParseException e) {
        }

    }

    public void setSelectedState(Context ctx, boolean selected){
        if(selected){
            rootView.setBackground(AppCompatResources.getDrawable(ctx, R.drawable.grid_item_box_selected));
        }else{
            rootView.setBackground(AppCompatResources.getDrawable(ctx, R.drawable.grid_item_box_unselected));
        }
    }
}
