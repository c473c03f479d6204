/*
 * Places banner views over the Activity's content frame using bit-flag alignment. Each placement
 * call gets a fresh RelativeLayout from getRel, attached to android.R.id.content, and adds the
 * banner to it with rules built from one horizontal and one vertical flag. removeYodo1BannerLayout
 * later reaches that layout through the banner's parent, empties it and detaches it. One placement
 * variant wraps its content; the other uses a fixed size.
 */
package com.drateno.advert.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Yodo1BannerAlign {
    /**
     * These are powers of two, so a horizontal and a vertical flag can be OR'ed into one align
     * value; for example, 2 | 32 = 34 means bottom-centre.
     */
    public static final int BannerAlignLeft = 1;
    public static final int BannerAlignHorizontalCenter = 2;
    public static final int BannerAlignRight = 4;
    public static final int BannerAlignTop = 8;
    public static final int BannerAlignVerticalCenter = 16;
    public static final int BannerAlignBottom = 32;

    public static RelativeLayout getRel(Activity activity) {
        // rel starts null, so the branch always runs and each call creates and attaches a new
        // RelativeLayout instead of reusing one.
        RelativeLayout rel = null;
        if (rel == null) {

            FrameLayout vg = activity.findViewById(android.R.id.content);

            rel = new RelativeLayout(activity);
            vg.addView(rel);
        }
        return rel;
    }

    /**
     * This clears every child of contentView's parent, not only contentView, and takes that overlay
     * layout out of the content frame; a view with no parent is left alone.
     */
    public static void removeYodo1BannerLayout(Activity activity, View contentView) {
        if (contentView.getParent() != null && ((ViewGroup) contentView.getParent()).getChildCount() > 0) {
            ViewGroup layout = (ViewGroup) contentView.getParent();
            layout.removeAllViews();
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        }
    }

    /**
     * contentView must not already have a parent, or RelativeLayout.addView throws
     * IllegalStateException.
     */
    public static void setYodo1BannerLayout(Activity activity, View contentView, int align) {
        RelativeLayout layout = getRel(activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // On each axis the first matching flag wins: Left beats centre beats Right, and Top beats
        // centre beats Bottom, so 1 | 4 = 5 aligns only left. If an axis has no flag, no rule is
        // added and RelativeLayout keeps the view at the left or top edge.
        if ((align & BannerAlignLeft) == BannerAlignLeft) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if ((align & BannerAlignHorizontalCenter) == BannerAlignHorizontalCenter) {
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignRight) == BannerAlignRight) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        if ((align & BannerAlignTop) == BannerAlignTop) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if ((align & BannerAlignVerticalCenter) == BannerAlignVerticalCenter) {
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignBottom) == BannerAlignBottom) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        contentView.setLayoutParams(rlp);
        layout.addView(contentView);
    }

    public static void setYodo1BannerLayoutForSize(Activity activity, ViewGroup contentView, int align) {
        RelativeLayout layout = getRel(activity);
        // Uses a fixed 960 by 150 pixels instead of wrap-content; the alignment rules below match
        // setYodo1BannerLayout.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                960,
                150);
        if ((align & BannerAlignLeft) == BannerAlignLeft) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if ((align & BannerAlignHorizontalCenter) == BannerAlignHorizontalCenter) {
            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignRight) == BannerAlignRight) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        if ((align & BannerAlignTop) == BannerAlignTop) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if ((align & BannerAlignVerticalCenter) == BannerAlignVerticalCenter) {
            rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignBottom) == BannerAlignBottom) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        contentView.setLayoutParams(rlp);
        layout.addView(contentView);
    }
}
