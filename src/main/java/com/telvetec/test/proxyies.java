/*
 * Builds the built-in starting list for the adapter. Proxy entries (country, Telegram proxy link,
 * like count, id, time label) are interleaved with header rows that mark ad slots. A new list is
 * created on each call, so callers can change it freely.
 */
package com.telvetec.test;

import java.util.ArrayList;

class proxyies {
    /**
     * Returns 30 rows: 24 proxy entries and 6 header rows at indices 2, 6, 12, 18, 25 and 29, so
     * ad slots fall between groups and the last row is a header.
     */
    static ArrayList<ProxyCls> getproxies() {
        ArrayList<ProxyCls> proxyClsArrayList = new ArrayList<>();
        // The first two entries share an id. Likes are keyed by id in ProxAdapter, so liking one
        // shows both as liked.
        proxyClsArrayList.add(new ProxyCls(false, "Canada", "https://t.me/proxy?server=zedfiltering.proxygo.club&port=80&secret=dddd321456789012345678901234567921&@tgMTProto", "43", "00000000000001", "30 minutes ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Canada", "https://t.me/proxy?server=reedings.iProxy.cloud&port=443&secret=dd00000000000000000000000000000000", "43", "00000000000001", "30 minutes ago"));
        // Header row; the adapter's convertHead fills it with the banner or custom ad.
        proxyClsArrayList.add(new ProxyCls(true));
        proxyClsArrayList.add(new ProxyCls(false, "Germany", "https://t.me/proxy?server=v6.alvingroup.vip&port=443&secret=ee862a358dd05ea2ef6f40b2c73e63af22f5d29163534bee5e", "27", "00000000000325", "45 minutes ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Germany", "https://t.me/proxy?server=sv1.dc1.alvingroup.club&port=443&secret=ee862a358dd05ea2ef6f40b2c73e63af22f5d29163534bee5e", "29", "00000000009325", "45 minutes ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Germany", "https://t.me/proxy?server=node-one.example&port=443&secret=dd00000000000000000000000000000000", "27", "00000000000095", "45 minutes ago"));
        proxyClsArrayList.add(new ProxyCls(true));
        // Links like this one carry a fourth "&" part; ProxAdapter shows only server, port and
        // secret and ignores the rest.
        proxyClsArrayList.add(new ProxyCls(false, "Germany", "https://t.me/proxy?server=Turbo.Monsterx.space&port=443&secret=eedc459b693ac4f2cc00f2b3cd1a49dc5a26600eaa5aad6a4285dead&@tgMTProto", "27", "00000000004432", "45 minutes ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Belgium", "https://t.me/proxy?server=beta.oldmt.xyz&port=443&secret=dd2069d6ecab619ed0a5ecc07af5c6b111", "26", "00000000000003", "1 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Japan", "https://t.me/proxy?server=1.1.mizan.company&port=443&secret=dde43ac8efe12be66a4f55a3271d0412", "38", "00000000000004", "2 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Norway", "https://t.me/proxy?server=distance.hmaresistance.live&port=443&secret=dd00000000000000000000000000000000", "36", "00000000000006", "3 hour ago"));
        // Every link keeps server, port and secret as the first three "&" parts, which
        // ProxAdapter's splitting requires.
        proxyClsArrayList.add(new ProxyCls(false, "France", "https://t.me/proxy?server=E-Speed.Verginia.dynu.com&port=9090&secret=00000000000000000000000000000000", "43", "00000000000007", "4 hour ago"));
        proxyClsArrayList.add(new ProxyCls(true));
        proxyClsArrayList.add(new ProxyCls(false, "Canada", "https://t.me/proxy?server=dital.club&port=443&secret=ee0255ae22b027f0aed06636b1787b54d621f5f327099fc6072569dbf0d07f5f", "46", "00000000000008", "5 hour ago"));
        // Country text is shown as written, trailing spaces included.
        proxyClsArrayList.add(new ProxyCls(false, "Japan  ", "https://t.me/proxy?server=Turbo.Monsterx.space&port=443&secret=eedc459b693ac4f2cc00f2b3cd1a49dc5a26600eaa5aad6a4285dead&@TelMTProto", "59", "00000000000009", "6 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "South Korea  ", "https://t.me/proxy?server=Doctormtproxy.dnsup.net&port=1010&secret=cdba65cce6d1c17651841f2916ffdfa6", "66", "00000000000010", "6 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "USA  ", "https://t.me/proxy?server=flash.aloneproxy.top&port=443&secret=dd00000000000000000000000000000000", "66", "00000000000011", "6 hour ago"));
        // Like counts are numeric strings because ProxAdapter parses them with Integer.valueOf.
        proxyClsArrayList.add(new ProxyCls(false, "Spain", "https://t.me/proxy?server=zara.fastmt.club&port=443&secret=dd00000000000000000000000000000000", "72", "00000000000012", "7 hour ago"));
        proxyClsArrayList.add(new ProxyCls(true));
        proxyClsArrayList.add(new ProxyCls(false, "Italy", "https://t.me/proxy?server=earth.bluemt.link&port=443&secret=ee48c3a6ce251651c668f6c066bc156889618e6df8eb1fa6d11236&@TelMTProto", "72", "00000000000013", "8 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Canada", "https://t.me/proxy?server=fastporoxy.platiniom.com&port=443&secret=ee6c0ad552a1df51c0191e2634c9a0eba01535e78e9d3dba749e9dc5a886b03d", "65", "00000000000014", "9 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Poland", "https://t.me/proxy?server=red.fasttcp.site&port=443&secret=ee6c0ad552a1df51c0191e2634c9a0eba01535e78e9d3dba749e9dc5a886b03d", "77", "00000000000015", "10 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Ukrain", "https://t.me/proxy?server=1.drmt.wel-come2.xyz&port=443&secret=dd00000000000000000000000000000000", "82", "00000000000016", "11 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Belgium", "https://t.me/proxy?server=2.drmt.wel-come2.xyz&port=443&secret=dd00000000000000000000000000000000", "86", "00000000000017", "12 hour ago"));
        // Appears again further down with the same id and link but a different count; both rows
        // then show the same liked state.
        proxyClsArrayList.add(new ProxyCls(false, "Japan", "https://t.me/proxy?server=publicproxy.32-b.it&port=443&secret=77777777777777777777777777777777", "65", "00000000000018", "13 hour ago"));
        proxyClsArrayList.add(new ProxyCls(true));
        proxyClsArrayList.add(new ProxyCls(false, "Japan", "https://t.me/proxy?server=publicproxy.32-b.it&port=443&secret=77777777777777777777777777777777", "87", "00000000000018", "13 hour ago"));
        proxyClsArrayList.add(new ProxyCls(false, "Japan", "https://t.me/proxy?server=Gold.mpforall.info&port=443&secret=dd69cce0e218ced294013fd77d765a25e0", "74", "00000000000019", "14 hour ago"));
        // Shares its id with the row above, so both toggle together in the liked display.
        proxyClsArrayList.add(new ProxyCls(false, "Japan", "https://t.me/proxy?server=iran.xhproxy.gq&port=8080&secret=dd466873b9be739d8f210fd9fd1dd82afa&@PowerfulProxy", "60", "00000000000019", "16 hour ago"));
        proxyClsArrayList.add(new ProxyCls(true));
        // The time labels are fixed text and are not computed from the clock.
        return proxyClsArrayList;
    }
}
