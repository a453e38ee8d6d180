/*
 * Holds the display fields of one ad (title, body, call to action, image and icon URIs and an icon
 * drawable), filled from either a Google native ad or a CustomAdInfo. The Object constructor
 * checks both types and fills from whichever one matches, so for any other object every field
 * stays null. App-install and content ads are read the same way, except that the icon or the logo
 * supplies the drawable and imageUri; iconUri is set only from custom info.
 */
package com.bralerix.ad;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.ad.config.CustomAdInfo;

public class AdInfo {
    private Drawable icon;
    private String body;
    private String title;
    private String callToAction;
    private Uri imageUri;
    private Uri iconUri;

    public AdInfo(NativeAd ad) {
        populateFromNativeAd(ad);
    }

    public AdInfo(Object object) {
        if (object instanceof NativeAd) {
            populateFromNativeAd((NativeAd) object);
        }
        if (object instanceof CustomAdInfo) {
            populateFromCustomInfo((CustomAdInfo) object);
        }
    }

    /**
     * Native ads of any other subclass leave every field null, and each text field is copied only
     * when it is non-null.
     */
    private void populateFromNativeAd(NativeAd ad) {
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd app = (NativeAppInstallAd) ad;
            CharSequence title = app.getHeadline();
            if (title != null) {
                this.title = title.toString();
            }

            CharSequence content = app.getBody();
            if (content != null) {
                this.body = content.toString();
            }

            CharSequence cta = app.getCallToAction();
            if (cta != null) {
                callToAction = cta.toString();
            }
            if (app.getIcon() != null) {
                icon = app.getIcon().getDrawable();
                // The install ad's icon URI is stored in imageUri, not iconUri.
                imageUri = app.getIcon().getUri();
            }
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd content = (NativeContentAd) ad;
            CharSequence title = content.getHeadline();
            if (title != null) {
                this.title = title.toString();
            }

            CharSequence body = content.getBody();
            if (body != null) {
                this.body = body.toString();
            }

            CharSequence cta = content.getCallToAction();
            if (cta != null) {
                callToAction = cta.toString();
            }
            if (content.getLogo() != null) {

                icon = content.getLogo().getDrawable();
                // As with install ads, the logo URI goes to imageUri and iconUri stays null.
                imageUri = content.getLogo().getUri();
            }
        }
    }

    private void populateFromCustomInfo(CustomAdInfo info) {
        title = info.a;
        body = info.b;
        callToAction = info.c;
        // A null or empty string leaves the URI null instead of being parsed.
        if (!TextUtils.isEmpty(info.d)) {
            imageUri = Uri.parse(info.d);
        }
        if (!TextUtils.isEmpty(info.e)) {
            iconUri = Uri.parse(info.e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public Drawable getIcon() {
        return icon;
    }
}
