/*
 * Holds one float-menu entry parsed from a JSON object and loads its normal or clicked icon image
 * into an ImageView. The constructor fills the URLs, title and red-point fields only when the
 * object has uniq_id. Any parse exception leaves the remaining fields at their defaults. checkRed
 * asks IconStateHelper whether the red point for the stored id and last_ts is still showing, and
 * stores the answer in hasRed. loadIcon uses a cached bitmap at once, or downloads the image on a
 * new thread, caches it in picBitmap or clickPicBitmap and posts it to the view.
 */
package com.tencent.ysdk.module.icon.impl.floatmenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.icon.impl.IconStateHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;

public class MenuItem {

    /**
     * Empty-string defaults let MenuResponse's emptiness checks reject an item whose fields were
     * never set.
     */
    private String jumpUrl = "";
    String picUrl = "";
    private String title = "";
    private String uniqId = "";
    String clickPicUrl = "";

    /**
     * hasRed starts false and is then set by the red_point flag, by setHasRed or by checkRed.
     * showMe comes only from red_point.show_me, and MenuResponse keeps an item only when it is
     * true, so an item without red_point is dropped.
     */
    private boolean hasRed = false;
    private boolean showMe = false;

    public boolean isShow() {
        return showMe;
    }

    public String getLastTs() {
        return lastTs;
    }

    public String getId() {
        return id;
    }

    /**
     * id and lastTs stay null unless has_red is positive and the JSON gives non-empty values;
     * checkRed passes them to IconStateHelper as they are.
     */
    private String id;
    private String lastTs;

    /**
     * These are filled after the first successful download. A null means not loaded yet or a
     * failed decode, so the next loadIcon call tries again.
     */
    Bitmap picBitmap = null;
    Bitmap clickPicBitmap = null;

    public MenuItem(JSONObject jsonObject) {
        // Only objects with uniq_id are parsed. The getString calls run in this order, so a
        // missing key throws there and later fields keep their empty defaults: for example, no
        // title leaves title and uniqId empty while jumpUrl and picUrl are already set.
        if (jsonObject.has("uniq_id")) {
            try {
                this.jumpUrl = jsonObject.getString("jmp_url");
                this.picUrl = jsonObject.getString("pic_url");
                this.title = jsonObject.getString("title");
                this.uniqId = jsonObject.getString("uniq_id");

                if (jsonObject.has("click_pic_url")) {
                    this.clickPicUrl = jsonObject.getString("click_pic_url");
                }
                if (jsonObject.has("red_point")) {
                    JSONObject redPiontInfo = jsonObject.getJSONObject("red_point");
                    if (redPiontInfo.has("show_me")) {
                        // Any positive integer counts as true, e.g. show_me 2 gives true, while 0
                        // or a negative value gives false; has_red below works the same way.
                        this.showMe = redPiontInfo.getInt("show_me") > 0;
                    }
                    if (redPiontInfo.has("has_red")) {
                        this.hasRed = redPiontInfo.getInt("has_red") > 0;
                    }

                    //has_red = false || not exist 可以不用读取id等字段
                    if (this.hasRed) {
                        if (redPiontInfo.has("id")) {
                            String idTmp = redPiontInfo.getString("id");
                            // An empty value is ignored, so the field stays null.
                            if (!TextUtils.isEmpty(idTmp)) {
                                this.id = idTmp;
                            }
                        }
                        if (redPiontInfo.has("last_ts")) {
                            String lastTsTmp = redPiontInfo.getString("last_ts");
                            if (!TextUtils.isEmpty(lastTsTmp)) {
                                this.lastTs = lastTsTmp;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e.getStackTrace().toString());
                e.printStackTrace();
            }
        } else {
            Logger.info("mUniqId is not exist");
        }
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }


    public String getUniqId() {
        return uniqId;
    }


    public String getClickPicUrl() {
        return clickPicUrl;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }

    public boolean checkRed() {
        // The helper's answer replaces whatever the JSON or setHasRed had set.
        boolean newFlag = IconStateHelper.isRedPointShowing(this.id, this.lastTs);
        this.hasRed = newFlag;
        return newFlag;
    }

    /**
     * isClickPic selects the clicked image with its URL and cache, otherwise the normal image;
     * both branches follow the same steps on different fields.
     */
    public void loadIcon(final ImageView imageView, boolean isClickPic) {

        if (isClickPic) {
            // A cached bitmap is set directly on the caller's thread and nothing is downloaded.
            if (null != clickPicBitmap) {
                imageView.setImageBitmap(clickPicBitmap);
                return;
            }
            // With an empty URL nothing happens and the view keeps its current image.
            if (!StringUtils.isEmpty(this.getClickPicUrl())) {
                // Each call that misses the cache starts a new thread for the download.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(MenuItem.this.clickPicUrl);
                            InputStream is = url.openStream();
                            Bitmap loadedIcon = BitmapFactory.decodeStream(is);
                            is.close();
                            // A failed decode returns null and leaves the cache empty; network or
                            // stream exceptions are caught and only printed.
                            if (null != loadedIcon) {
                                clickPicBitmap = loadedIcon;
                                // post makes setImageBitmap run on the thread that owns the view
                                // rather than on the download thread.
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(clickPicBitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                thread.start();
            }
        } else {
            // Same path as the clicked image, using picUrl and picBitmap.
            if (null != picBitmap) {
                imageView.setImageBitmap(picBitmap);
                return;
            }
            if (!StringUtils.isEmpty(this.getPicUrl())) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(MenuItem.this.picUrl);
                            InputStream is = url.openStream();
                            Bitmap loadedIcon = BitmapFactory.decodeStream(is);
                            is.close();
                            if (null != loadedIcon) {
                                picBitmap = loadedIcon;
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(picBitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                thread.start();
            }
        }
    }

    @Override
    public String toString() {
        // Joins fields with & for log output; MenuResponse logs this text when it rejects an item.
        StringBuilder sb = new StringBuilder();
        sb.append("mUniqId = " + uniqId + "&");
        sb.append("mJumpUrl = " + jumpUrl + "&");
        sb.append("mPicUrl = " + picUrl + "&");
        sb.append("mTitle = " + title + "&");
        sb.append("isNew = " + hasRed);
        sb.append("isShow = " + showMe);


        return sb.toString();
    }

}
