package com.telvetec.test;

/**
 * The custom ad of the "topads" row: the link it opens, its image and its two lines of text.
 */
class Ads {
    String link;
    String img;
    String text;
    String texdarsaf;

    /**
     * Keeps the four values as given; none is checked for null or empty.
     */
    Ads(String link, String img, String text, String texdarsaf) {
        this.link = link;
        this.img = img;
        this.text = text;
        this.texdarsaf = texdarsaf;
    }
}
