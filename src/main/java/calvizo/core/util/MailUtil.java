package calvizo.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * <pre>
 * Mailer util.
 * </pre>
 * 
 * <h3>R2Mail class usage</h3>
 * <p>
 * MailUtil.create(activity).subject("TEST").body("TEST").to("to.user@mail.example").cc("cc.user@mail.example")
 * .bcc("bcc.user@mail.example").send();
 * </p>
 * <h3>How to use 'Mailer Type'.</h3> <h4 id="AboutMailerType">1. About 'Mailer Type'.</h4>
 * <p>
 * The way the mail contents are passed to the mailer can be chosen for each
 * device model as "Mailer Type".
 * </p>
 * <p>
 * The setting is read in {@link #create}: the key is the lower-cased Build.DEVICE,
 * falling back to the key "default". Without a setting, type 0 is used.
 * </p>
 * <h4>2. Prepare Setting file.</h4>
 * <p>
 * Copy r2mail.properties to directory assets that exist under the project root.
 * </p>
 * <p>
 * Directory root
 * </p>
 * <pre>
 * `-- assets
 *     `-- r2mail.properties
 * </pre>
 * <h3>sMailerType details.</h3>
 * <h4><font color="red">0</font> type - Extra and URI</h4>
 * <p>
 * Subject and body are put to both the Intent extras and the mailto URI.<br>
 * Destinations (to, cc, bcc) are put to the URI only.
 * </p>
 * <h4><font color="red">1</font> type - Extra</h4>
 * <p>
 * Destinations, subject and body are put to the Intent extras only.
 * </p>
 * <h4><font color="red">2</font> type - URI</h4>
 * <p>
 * Destinations, subject and body are put to the mailto URI only.
 * </p>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class MailUtil {

    /**
     * -1 means not read yet. It is set on the first create() and shared by every R2Mail in the
     * process.
     */
    private volatile static int sMailerType = -1;

    private static final int MAILER_EXTRA_AND_URI = 0;
    private static final int MAILER_EXTRA = 1;
    private static final int MAILER_URI = 2;

    protected MailUtil() {
    }

    /**
     * Create r2 mail instance.
     * @param activity activity
     * @return r2 mail instance
     */
    public static R2Mail create(Activity activity) {
        // This check has no lock, so concurrent first calls may each read the file. Every path
        // below sets a type.
        if (sMailerType == -1) {
            String device = Build.DEVICE.toLowerCase();
            InputStream is = null;
            try {
                is = activity.getResources().getAssets().open("r2mail.properties");
                ResourceBundle resourceBundle = new PropertyResourceBundle(is);
                String model = null;
                try {
                    // getString throws MissingResourceException for an absent key. It is swallowed
                    // so the "default" key is tried next.
                    model = resourceBundle.getString(device);
                } catch (Exception e) {
                }
                if (StringUtil.isBlank(model)) {
                    try {
                        model = resourceBundle.getString("default");
                    } catch (Exception e) {
                    }
                }
                if (StringUtil.isBlank(model)) {
                    sMailerType = MAILER_EXTRA_AND_URI;
                } else {
                    // A non-numeric value throws before the assignment, so the catch below sets
                    // type 0. A number other than 0, 1 or 2 is stored as is, and send() then adds
                    // no content at all.
                    sMailerType = Integer.parseInt(model);
                }
            } catch (FileNotFoundException e) {
                // A missing asset file is expected. It gives type 0 without a warning.
                sMailerType = MAILER_EXTRA_AND_URI;
            } catch (Exception e) {
                Log.w("r2core", e);
                if (sMailerType == -1) {
                    // When MailerType is not initialized(= -1), set to default.
                    sMailerType = MAILER_EXTRA_AND_URI;
                }
            } finally {
                // Closes the asset stream on every path.
                IOUtil.closeQuietly(is);
            }
            Log.i("r2core", "Mailer Type: " + sMailerType + ", Device: " + device);
        }
        return new R2Mail(activity);
    }

    /**
     * R2 mailer.
     */
    public static class R2Mail {
        Activity mActivity;

        String mSubject;

        String mBody;

        String mMimeType;

        boolean useChooser = true;

        /**
         * These stay null until the first to/cc/bcc call. Null means that part is left out of both
         * the extras and the URI.
         */
        ArrayList<String> mToList;

        ArrayList<String> mCcList;

        ArrayList<String> mBccList;

        String mChooserTitle;

        public R2Mail(Activity activity) {
            mActivity = activity;
        }

        public R2Mail body(String body) {
            mBody = body;
            return this;
        }

        public R2Mail type(String type) {
            mMimeType = type;
            return this;
        }

        public R2Mail chooser(boolean enable) {
            useChooser = enable;
            return this;
        }

        public R2Mail chooserTitle(String title) {
            mChooserTitle = title;
            return this;
        }

        public R2Mail subject(String subject) {
            mSubject = subject;
            return this;
        }

        public R2Mail to(String to) {
            if (mToList == null) {
                mToList = new ArrayList<String>();
            }
            mToList.add(to);

            return this;
        }

        public R2Mail cc(String cc) {
            if (mCcList == null) {
                mCcList = new ArrayList<String>();
            }
            mCcList.add(cc);

            return this;
        }

        public R2Mail bcc(String bcc) {
            if (mBccList == null) {
                mBccList = new ArrayList<String>();
            }
            mBccList.add(bcc);

            return this;
        }

        public void send() {
            Intent aIntent = new Intent(android.content.Intent.ACTION_SENDTO);

            StringBuilder aUriStringBuilder = new StringBuilder(100);
            aUriStringBuilder.append("mailto:");

            boolean addContent = isAppendContentsToExtra();
            boolean addUri = isAppendContentsToUri();

            if (mToList != null) {
                // Destination extras are used only in type 1. Type 0 puts destinations in the URI
                // only.
                if (!addUri && addContent) {
                    int size = mToList.size();
                    aIntent.putExtra(Intent.EXTRA_EMAIL, mToList.toArray(new String[size]));
                }

                // Recipients are joined by commas right after "mailto:" and are not encoded, e.g.
                // "mailto:a@x,b@y".
                if (addUri) {
                    int size = mToList.size();
                    for (int i = 0; i < size; i++) {

                        if (i != 0) {
                            aUriStringBuilder.append(',');
                        }

                        aUriStringBuilder.append(mToList.get(i));
                    }
                }
            }

            if (mMimeType != null) {
                aIntent.setType(mMimeType);
            }

            // Whether the next URI parameter is the first one ('?') or not ('&')
            boolean firstElement = true;

            if (mSubject != null) {
                if (addContent) {
                    aIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                }

                if (addUri) {
                    if (firstElement) {
                        aUriStringBuilder.append('?');
                        firstElement = false;
                    } else {
                        aUriStringBuilder.append('&');
                    }

                    // Encoding keeps '&', '=' and '?' in the subject from splitting the query.
                    aUriStringBuilder.append("subject=").append(Uri.encode(mSubject));
                }
            }

            if (mBody != null) {
                if (addContent) {
                    aIntent.putExtra(Intent.EXTRA_TEXT, mBody);
                }

                if (addUri) {
                    if (firstElement) {
                        aUriStringBuilder.append('?');
                        firstElement = false;
                    } else {
                        aUriStringBuilder.append('&');
                    }

                    // Example for type 0: to a@x, subject "Hi", body "Yo" gives
                    // "mailto:a@x?subject=Hi&body=Yo".
                    aUriStringBuilder.append("body=").append(Uri.encode(mBody));
                }
            }

            if (mCcList != null) {
                if (!addUri && addContent) {
                    int size = mCcList.size();
                    aIntent.putExtra(Intent.EXTRA_CC, mCcList.toArray(new String[size]));
                }

                if (addUri) {
                    int size = mCcList.size();
                    for (int i = 0; i < size; i++) {

                        if (i != 0) {
                            aUriStringBuilder.append(',');
                        } else {
                            // Only the first address gets the separator and "cc="; the rest follow
                            // with commas. Example: "...&cc=c@x,d@x".
                            if (firstElement) {
                                aUriStringBuilder.append('?');
                                firstElement = false;
                            } else {
                                aUriStringBuilder.append('&');
                            }
                            aUriStringBuilder.append("cc=");
                        }

                        aUriStringBuilder.append(mCcList.get(i));
                    }
                }
            }

            if (mBccList != null) {
                if (!addUri && addContent) {
                    int size = mBccList.size();
                    aIntent.putExtra(Intent.EXTRA_BCC, mBccList.toArray(new String[size]));
                }

                if (addUri) {
                    int size = mBccList.size();
                    for (int i = 0; i < size; i++) {

                        if (i != 0) {
                            aUriStringBuilder.append(',');
                        } else {
                            // Same layout as cc: "bcc=" once, then comma-joined addresses.
                            if (firstElement) {
                                aUriStringBuilder.append('?');
                                firstElement = false;
                            } else {
                                aUriStringBuilder.append('&');
                            }
                            aUriStringBuilder.append("bcc=");
                        }

                        aUriStringBuilder.append(mBccList.get(i));
                    }
                }
            }

            aIntent.setData(Uri.parse(aUriStringBuilder.toString()));

            Activity activity = mActivity;
            if (useChooser) {
                // The chooser wraps the mail intent. A null title is passed through.
                aIntent = Intent.createChooser(aIntent, mChooserTitle);
            }

            // Without the chooser, startActivity throws ActivityNotFoundException when no app
            // handles the mailto intent.
            activity.startActivity(aIntent);
        }

        private boolean isAppendContentsToUri() {
            // Only types 0 and 2 give true. Any other value gives false here and in
            // isAppendContentsToExtra().
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_URI;
        }

        private boolean isAppendContentsToExtra() {
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_EXTRA;
        }
    }
}
