/*
 * Binds a sectioned list of proxy entries to rows. Header rows show either a Google Mobile Ads
 * banner or a custom ad taken from an Ads object. Item rows show country, time, like count and the
 * proxy link split into server, port and secret. Row buttons open the link (optionally only in
 * Telegram), share it, or toggle a like kept in likedIds. Binding the last row asks MainActivity
 * for the next page, and a like tap may show a one-time rate dialog or an interstitial through
 * flags on that activity, so mContext must be a MainActivity.
 */
package com.telvetec.test;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

public class ProxAdapter extends BaseSectionQuickAdapter<ProxyCls, BaseViewHolder> {
    private boolean speedcount = true;
    private AdRequest adRequest = null;
    private boolean adsload = true;
    private Ads myAds = null;
    private Set<String> likedIds;

    /**
     * google wins over customAds. When neither is set, both ad fields stay null and header rows
     * are left as inflated. likedIds is kept by reference, so likes toggled here change the
     * caller's set.
     */
    ProxAdapter(int headResId, List<ProxyCls> data, boolean google, boolean customAds, Ads ads, Set<String> likedIds) {
        super(R.layout.recycle_layout, headResId, data);
        if (google)
            this.adRequest = new AdRequest.Builder().build();
        else if (customAds)
            myAds = ads;
        this.likedIds = likedIds;


    }

    @Override
    protected void convertHead(BaseViewHolder holder, ProxyCls item) {

        // The AdRequest built once in the constructor is reused for every header row.
        if (adRequest != null) {
            AdView mAdView = holder.getView(R.id.adView);
            mAdView.loadAd(adRequest);
        } else if (myAds != null) {
            holder.setText(R.id.textads, myAds.text);
            if (myAds.texdarsaf != null) {
                holder.setText(R.id.textdarsafeh, myAds.texdarsaf);
            } else {
                holder.setVisible(R.id.textdarsafeh, false);

            }
            Picasso.get().load(myAds.img).into((ImageView) holder.getView(R.id.nativ_img));

            // A tap anywhere on the header row opens the ad's link in whatever app handles it.
            holder.itemView.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myAds.link));
                mContext.startActivity(browserIntent);
            });
        }


    }

    @Override
    protected void convert(BaseViewHolder helper, ProxyCls item) {
        // A liked id shows the stored count plus one, so likes "43" shows "44 ". Integer.valueOf
        // throws on non-numeric likes.
        if (likedIds.contains(item.id)) {
            helper.setText(R.id.likes, Integer.valueOf(item.likes) + 1 + " ");
            helper.setImageResource(R.id.likebtn, R.drawable.ic_love);
        } else {
            helper.setText(R.id.likes, item.likes + "");
            helper.setImageResource(R.id.likebtn, R.drawable.ic_like);
        }
        helper.setText(R.id.times, item.time);
        helper.setText(R.id.country, item.keshvar);
        // Example: "...proxy?server=h&port=443&secret=s" becomes "...proxy?server : h", "port :
        // 443" and "secret : s", and the part after "?" is "server : h". Any part after the third
        // is not shown, and links with fewer than three parts throw.
        String[] parts = item.link.replaceAll("=", " : ").split("&");
        String serverAddress = parts[0].split("\\?")[1];
        String port = parts[1];
        String secret = parts[2];
        ((ExpandableTextView) helper.getView(R.id.expand_text_view)).setText(serverAddress + "\n" + port + "\n" + secret);


        helper.getView(R.id.likebtn).setOnClickListener(v -> likeIt(helper, item.id, item.likes));
        helper.getView(R.id.connect_to_x).setOnClickListener(v -> intentMessageTelegram(item.link, false));
        helper.getView(R.id.proxy_img).setOnClickListener(v -> intentMessageTelegram(item.link, true));
        helper.getView(R.id.sharebtn).setOnClickListener(v -> shareit(item.link));
        // Binding the final row requests more data from MainActivity.
        if (helper.getAdapterPosition() == getData().size() - 1) {
            ((MainActivity) mContext).nextpage(true);
        }
    }

    /**
     * adsload lets the interstitial show at most once per adapter, and only after it has finished
     * loading.
     */
    private void showads() {
        if (adsload && ((MainActivity) mContext).mPublisherInterstitialAd.isLoaded()) {
            ((MainActivity) mContext).showAds();
            adsload = false;
        }
    }

    private void shareit(String proxy) {
        ((MainActivity) mContext).findViewById(R.id.progress_for_share).setVisibility(View.VISIBLE);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Use this Proxy:\n" + proxy + "\nMore Free Proxy : \nhttps://play.google.com/store/apps/details?id=com.telvetec.test");
        sendIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(sendIntent, "Share Proxy"));


    }


    /**
     * While MainActivity.rateIt is true, a tap shows the rate dialog instead of liking and clears
     * the flag, so only a later tap likes. Otherwise it may show the interstitial and toggles the
     * id in likedIds, displaying like or like+1 just as convert does.
     */
    private void likeIt(BaseViewHolder holder, String id, String like) {
        if (((MainActivity) mContext).rateIt) {
            final Dialog dialog = new Dialog(mContext);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.rateme);
            dialog.findViewById(R.id.bashe).setOnClickListener(v -> {
                try {
                    // The market: scheme opens the Play Store app; when no activity handles it,
                    // the web store URL is opened instead.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.telvetec.test")));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.telvetec.test")));
                }
            });
            dialog.findViewById(R.id.nah).setOnClickListener(v -> dialog.cancel());

            dialog.show();
            ((MainActivity) mContext).rateIt = false;
        } else {
            showads();
            TextView textView = holder.getView(R.id.likes);
            int intlikes = Integer.valueOf(like);
            if (this.likedIds.contains(id)) {
                this.likedIds.remove(id);
                textView.setText(intlikes + " ");
                holder.setImageResource(R.id.likebtn, R.drawable.ic_like);
            } else {
                this.likedIds.add(id);
                intlikes++;
                textView.setText(intlikes + " ");
                holder.setImageResource(R.id.likebtn, R.drawable.ic_love);
            }
        }
    }

    private void intentMessageTelegram(String proxyLink, Boolean isChooseTelegram) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With isChooseTelegram the intent is pinned to Telegram's package and is sent only if
        // that app is installed, otherwise a toast is shown; without it, any app that handles the
        // link can be picked.
        if (isChooseTelegram) {
            intent.setPackage("org.telegram.messenger");
        }
        if (isChooseTelegram) {
            if (isAppAvailable(mContext.getApplicationContext(), "org.telegram.messenger")) {
                intent.setData(Uri.parse(proxyLink));
                mContext.startActivity(Intent.createChooser(intent, "Set Proxy"));
            } else {
                Toast.makeText(mContext, "Telegram not Installed", Toast.LENGTH_SHORT).show();
            }
        } else {
            intent.setData(Uri.parse(proxyLink));
            mContext.startActivity(Intent.createChooser(intent, "Set Proxy"));
        }

    }


    static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            // PackageManager throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
