/*
 * Shows one row per stored title in the home list. Tapping a row starts DisplayMessage with that
 * row's title under the "title" extra. The list field is public and reassignable, so the search
 * can swap in a filtered list, and the caller must then notify for the view to update. Images are
 * decoded from the stored blobs on every bind.
 */
package app.features.recovery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsalix.R;
import com.welsalix.recoverdeleted.DisplayMessage;

import app.features.recovery.model.DeletedMessage;

import java.util.ArrayList;

/**
 * Home list rows: image, title and a message of each stored title. A tap opens DisplayMessage for
 * that title. The search replaces messages and then notifies.
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {
    /**
     * Public and not final so the search can replace it wholesale, and tests read it to check the
     * filter result.
     */
    public ArrayList<DeletedMessage> messages;
    private final Context context;

    public TitleAdapter(Context context, ArrayList<DeletedMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        DeletedMessage deletedMessage = messages.get(position);
        // Each entry's image must be non-null, since its length is read. Bytes that fail to decode
        // leave the view empty.
        holder.image.setImageBitmap(BitmapFactory.decodeByteArray(deletedMessage.image, 0, deletedMessage.image.length));
        holder.title.setText(deletedMessage.title);
        holder.message.setText(deletedMessage.message);
        // The listener is reset on every bind and captures this position's entry, so a recycled
        // row opens the title it now shows.
        holder.itemView.setOnClickListener(v ->
                context.startActivity(new Intent(context, DisplayMessage.class).putExtra("title", deletedMessage.title)));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, message;

        TitleHolder(View view) {
            super(view);
            image = view.findViewById(R.id.titleImage);
            title = view.findViewById(R.id.titleText);
            message = view.findViewById(R.id.titleMessage);
        }
    }
}
