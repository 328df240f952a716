package com.fenvetro.toschart.base;

import java.awt.event.MouseEvent;

/**
 * Note operations keyed by account, ticket, order and symbol. Edit and create also get the
 * triggering mouse event.
 */
public interface UserNoteService {

    /**
     * No-op service for when notes are not supported. Edit and create do nothing.
     */
    UserNoteService VOID = new UserNoteService() {
        @Override
        public int findUserNoteId(final int accountID, final long ticketId, final long orderId, final String symbol) {
            // Always reports that no note was found.
            return -1;
        }

        @Override
        public void editUserNote(final MouseEvent me, final int accountID, final int noteId) {

        }

        @Override
        public void createUserNote(final MouseEvent me, final int accountID, final long ticketId, final long orderId, final String symbol, final String description) {

        }
    };

    /**
     * Find user note id for particular parameters
     * @param accountID account ID
     * @param ticketId ticket ID
     * @param orderId order ID
     * @param symbol symbol name
     * @return Id for specific note
     */
    int findUserNoteId(final int accountID, final long ticketId, final long orderId, final String symbol);

    /**
     * Open specific note for editing.
     * @param e the mouse event that invoked the note
     * @param accountID account Id
     * @param noteId note Id
     */
    void editUserNote(final MouseEvent e, final int accountID, final int noteId);

    /**
     * Create a new note
     * @param e the mouse event that invoked the note
     * @param accountID account Id
     * @param ticketId the ticket ID
     * @param orderId the order ID
     * @param symbol symbol description
     * @param description the description for this note
     */
    void createUserNote(final MouseEvent e, final int accountID, final long ticketId, final long orderId, final String symbol, final String description);
}
