/*
 * A plain mutable holder with public fields and no behavior; any field left unset stays null.
 */
package app.features.recovery.model;

/**
 * One stored row of deleted_messages_table; the screens fill only the columns they query.
 */
public class DeletedMessage {
    public String title, message, timings;
    public byte[] image;
}
