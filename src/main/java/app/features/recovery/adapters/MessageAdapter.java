/*
 * Feeds a list of stored messages into a RecyclerView, inflating one message_row per entry and
 * decoding each entry's image blob into a bitmap on every bind. The list is held by reference, so
 * whoever changes it must also notify the adapter. Holders look up the three child views once, and
 * binding then only sets their contents.
 */
package app.features.recovery.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsalix.R;

import app.features.recovery.model.DeletedMessage;

import java.util.ArrayList;

/**
 * Message screen rows: the message, its time and the stored image.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    /**
     * Used only to obtain a LayoutInflater.
     */
    private final Context context;
    /**
     * Assigned straight from the constructor argument, so its current size is always the item
     * count.
     */
    private final ArrayList<DeletedMessage> messages;

    public MessageAdapter(Context context, ArrayList<DeletedMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        DeletedMessage deletedMessage = messages.get(position);
        holder.message.setText(deletedMessage.message);
        holder.time.setText(deletedMessage.timings);
        // Each entry's image must be non-null, because its length is read. Bytes that do not
        // decode give a null bitmap, which leaves the view empty.
        holder.image.setImageBitmap(BitmapFactory.decodeByteArray(deletedMessage.image, 0, deletedMessage.image.length));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * A static nested class, so holders keep no reference to the adapter.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView message, time;
        final ImageView image;

        MessageHolder(View view) {
            super(view);
            message = view.findViewById(R.id.messageText);
            time = view.findViewById(R.id.messageTime);
            image = view.findViewById(R.id.messageImage);
        }
    }
}
