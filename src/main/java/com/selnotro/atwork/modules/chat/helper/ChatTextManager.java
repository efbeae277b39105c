/*
 * Turns chat text into clickable spans and offers standalone text tests. linkify installs
 * LinkMovementMethod on the TextView and has applyLinks scan the string with regexes. Each match
 * gets a LinkSpan and a colour span, and every type except mentions also gets an underline span. A
 * LinkSpan click dials, opens a web view, starts a mail chooser or hands off to SchemeLinkHandler,
 * according to its type. The two shared instances differ only in whether @mentions are scanned,
 * and each carries its own one-shot click suppression flag.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTextManager {


    private static String atMentionRegex = "@[^\\s]{2,}";
    private static String emailRegex = "[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}";
    /**
     * The whole string must be digits with optional single hyphens between them, starting and
     * ending with a digit: 3 to 20 digits. "123-4567" passes, while "12" and "12--3" fail.
     */
    private static String digitsRegex = "^\\d?(\\d-?){2,18}\\d$";
    /**
     * Digit runs bounded on both sides by a non-digit or a string edge. For "call 13812345678
     * now", the first three alternatives fail (no leading 0, no hyphen), and 1+[3578]+\d{9} takes
     * all eleven digits.
     */
    private static String phoneNumberRegex = "((?<=\\D)|^)(0\\d{9,13}|\\d{2,5}-\\d{7,10}|\\d{3}-\\d{4}-\\d{4}|1+[3578]+\\d{9}|\\d{7,10})((?=\\D)|$)";
    private static String mobileRegex = "^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57]|17[678])[0-9]{8}$";
    private static String urlRegex = "(((file|gopher|news|nntp|telnet|(h|H)ttp|ftp|(h|H)ttps|ftps|sftp)://)|(www\\.))?(([a-zA-Z0-9\\.,_-]+\\.[a-zA-Z]{2,6})(:[0-9]{1,5})?|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})(:[0-9]{1,5})?)(/?[a-zA-Z0-9\\#&%_\\.,/-~-+()!]*)?\\s*";
    private static String workplusUrlRegex = "(((workplus|Workplus|rfchina|Rfchina)://))(([a-zA-Z0-9\\.,_-]+)(:[0-9]{1,5})?)(/?[a-zA-Z0-9\\#&%_\\.,/-~-+()!]*)?\\s*";
    /**
     * Java regex reads each surrogate pair as one supplementary code point, so the first two
     * classes are ranges of supplementary characters and the third is the BMP block U+2600 to
     * U+27FF.
     */
    private static String emojiRegex = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";

    /**
     * Shared instances: every caller of a getter gets the same object, so setSuppressClick on one
     * affects every TextView linkified through it.
     */
    private static ChatTextManager defaultInstance = new ChatTextManager();
    private static ChatTextManager highlightInstance = new ChatTextManager();

    private boolean highlightAt = false;

    private boolean suppressClick = false;

    private ChatTextManager() {

    }

    /**
     * Sets highlightAt on every call and nothing resets it; the default instance never has it set.
     */
    public static ChatTextManager getHighlightInstance(){
        highlightInstance.highlightAt = true;
        return highlightInstance;
    }

    public static ChatTextManager getDefaultInstance() {
        return defaultInstance;
    }


    /**
     * Swallows the next click on any LinkSpan created by this instance; onClick resets the flag
     * after that one click.
     */
    public void setSuppressClick(boolean suppressClick){
        this.suppressClick = suppressClick;
    }

    /**
     * Returns null if any argument is null. The SpannableString is not set on the TextView; the
     * caller must pass it to setText. The movement method is already installed, so the spans
     * respond to touches.
     */
    public SpannableString linkify(Context context, TextView tv, String text) {
        if (context == null || tv == null || text == null) {
            return null;
        }

        SpannableString content = new SpannableString(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        applyLinks(context, content);
        return content;
    }


    private void applyLinks(Context context, Spannable spannable) {
        try {
            // Resolved once per call and reused for every match of every pattern.
            int defaultTextColor = context.getResources().getColor(R.color.link);
            if(highlightAt){
                Pattern p = Pattern.compile(atMentionRegex, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(spannable.toString());
                while (m.find()) {
                    String str = m.group();
                    // Type 4: onClick has no branch for it, so a mention gets colour but no click
                    // action and no underline span.
                    LinkSpan linkSpan = new LinkSpan(context, str, 4);

                    spannable.setSpan(linkSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(defaultTextColor), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            Pattern phonePattern = Pattern.compile(phoneNumberRegex, Pattern.CASE_INSENSITIVE);
            Pattern urlPattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
            Pattern workplusPattern = Pattern.compile(workplusUrlRegex, Pattern.CASE_INSENSITIVE);
            Pattern emailPattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
            Matcher phone = phonePattern.matcher(spannable.toString());
            Matcher url = urlPattern.matcher(spannable.toString());
            Matcher workplusUrl = workplusPattern.matcher(spannable.toString());
            Matcher email = emailPattern.matcher(spannable.toString());

            // All matchers run over a string snapshot. setSpan never changes the characters, so
            // each matcher's offsets stay valid against the spannable.
            while (phone.find()) {
                String str = phone.group();
                LinkSpan linkSpan = new LinkSpan(context, str, 2);
                spannable.setSpan(linkSpan, phone.start(), phone.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(defaultTextColor), phone.start(), phone.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), phone.start(), phone.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            while (email.find()) {
                String str = email.group();
                LinkSpan linkSpan = new LinkSpan(context, str, 1);
                spannable.setSpan(linkSpan, email.start(), email.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(defaultTextColor), email.start(), email.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), email.start(), email.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            while (url.find()) {
                String str = url.group();
                LinkSpan linkSpan = new LinkSpan(context, str, 0);
                spannable.setSpan(linkSpan, url.start(), url.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(defaultTextColor), url.start(), url.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), url.start(), url.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            while (workplusUrl.find()) {
                String str = workplusUrl.group();
                LinkSpan linkSpan = new LinkSpan(context, str, 5);
                spannable.setSpan(linkSpan, workplusUrl.start(), workplusUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(defaultTextColor), workplusUrl.start(), workplusUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new UnderlineSpan(), workplusUrl.start(), workplusUrl.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        } catch (Exception e) {
            LogUtil.e("AutoLinkHelper", e.getMessage(), e);
        }

    }

    /**
     * Non-static, so onClick can read and reset the enclosing instance's suppressClick.
     */
    class LinkSpan extends ClickableSpan {
        // 0 = web url, 1 = email, 2 = phone number, 4 = @mention, 5 = app scheme url
        private int linkType = 0;
        private String text;
        private Context context;


        public LinkSpan(Context context, String text, int linkType) {
            this.text = text;
            this.context = context;
            this.linkType = linkType;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Paints every link type in the same fixed blue. Only web URLs (type 0) get an
            // underline from here; phone, email and app-scheme matches also carry a separate
            // UnderlineSpan from applyLinks.
            ds.setColor(Color.rgb(51, 102, 205));
            if (linkType == 0) {
                ds.setUnderlineText(true);
            } else {
                ds.setUnderlineText(false);
            }
        }

        @Override
        public void onClick(View widget) {

            if (suppressClick) {
                suppressClick = false;
                return;
            }

            switch (linkType) {
                case 2:
                    ContactActions.callPhone(context, text);
                    break;
                case 0:
                    // The matched text goes to the web view as is, including any trailing
                    // whitespace urlRegex captured, and with no scheme added to a bare host.
                    WebViewControlAction controlAction = WebViewControlAction.newAction().setUrl(text);

                    context.startActivity(WebViewActivity.getIntent(context, controlAction));
                    break;
                case 1:

                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle that
                    // scheme.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    Uri datauri = Uri.parse("mailto:" + text);
                    sendIntent.setData(datauri);
                    openChooser(sendIntent, "发送邮件");
                    break;
                case 5:
                    SchemeLinkHandler.handleScheme(context, text);
                    break;

            }
        }

        private void openChooser(Intent intent, String title) {
            Intent chooser = Intent.createChooser(intent, title);
            // Checks the inner intent rather than the chooser, since the chooser intent itself
            // resolves to the system chooser. With no handler, a toast is shown instead.
            if(intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooser);
            } else {
                ToastUtil.showToast("手机中找不到合适的应用进行此操作:" + title);
            }
        }

    }

    /**
     * A phone number: digits only, with an optional leading "+", 6 to 15 of them.
     */
    public boolean isMobileNumber(String text) {
        return null != text && text.matches("\\+?\\d{6,15}");
    }

    /**
     * Lower-cases the input and needs a full match, with trailing whitespace allowed; text must
     * not be null.
     */
    public boolean isUrl(String text){
        Pattern pattern = Pattern.compile(urlRegex);
        Matcher m = pattern.matcher(text.toLowerCase());
        return m.matches();
    }

    /** Whether an article may be fetched for mediaId: only for a non-empty id. */
    public boolean canRequest(String mediaId) {
        return null != mediaId && !mediaId.trim().isEmpty();
    }

    /**
     * Full match against digitsRegex. The pattern is compiled on every call, as in the other
     * checks.
     */
    public boolean isDigits(String text){
        Pattern pattern = Pattern.compile(digitsRegex);
        Matcher m = pattern.matcher(text);
        return m.matches();
    }

    public boolean isEmail(String text){
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher m = pattern.matcher(text);
        return m.matches();
    }

    /**
     * find() returns true at the first matching character anywhere; source must not be null. The
     * case flags have no effect on these ranges.
     */
    public static boolean containsEmoji(String source) {
        Pattern emoji = Pattern.compile(emojiRegex, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        Matcher emojiMatcher = emoji.matcher(source);
        return emojiMatcher.find();
    }


}
