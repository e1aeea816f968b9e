package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.InboxTO;

/**
 * A stored inbox message: its row id and its content.
 */
public class InboxPO {

    private long id;
    private final InboxTO inboxTO;

    public InboxPO(InboxTO inboxTO) {
        this.inboxTO = inboxTO;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public InboxTO getInboxTO() {
        return inboxTO;
    }
}
