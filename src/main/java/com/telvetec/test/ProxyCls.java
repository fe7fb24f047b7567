/*
 * Row model for the sectioned list: either a header row used as an ad slot, or a proxy entry
 * holding country, link, like count, id and a relative time label, all as strings.
 */
package com.telvetec.test;

import com.chad.library.adapter.base.entity.SectionEntity;

class ProxyCls extends SectionEntity<String> {
    String keshvar;
    String link;
    String likes;
    String id;
    String time;

    /**
     * Header constructor: the header text is fixed to "AD" and every proxy field stays null.
     */
    public ProxyCls(boolean b) {
        super(b, "AD");
    }

    public ProxyCls(boolean header, String keshvar, String link, String likes, String id, String time) {
        super(header, null);
        this.keshvar = keshvar;
        this.link = link;
        this.likes = likes;
        this.id = id;
        this.time = time;
    }

}
