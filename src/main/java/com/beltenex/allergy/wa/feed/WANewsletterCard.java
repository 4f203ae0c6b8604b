package com.beltenex.allergy.wa.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beltenex.allergy.R;
import com.beltenex.allergy.util.OnDialogFragmentClickListener;
import com.beltenex.allergy.util.ui.BelteNexDialogFragment;
import com.beltenex.allergy.util.ui.WebViewActivity;
import com.beltenex.allergy.wa.newsletter.WANewsletterManager;

/**
 * A WAFeedCard which allows the user to sign up for an email newsletter.
 */

public class WANewsletterCard extends WAFeedCard implements OnDialogFragmentClickListener {

    private Context mContext;
    private EditText emailField;
    private Button submit;
    private ProgressBar loadingSpinner;
    private boolean isSubmitClickable = true;

    /**
     * Obtain a new view of the Newsletter Card
     * @param context the specific WAFeedFragment context
     * @param convertView the specific WAFeedCard View
     * @param inflater the specific WAFeedCard LayoutInflater
     * @return the WANewsletterCard as a View object
     */
    @Override
    public View constructView(Context context, View convertView, LayoutInflater inflater) {

        // Unlike the location card, this card rebinds a reused view each time, so its fields
        // always point at the latest view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_newsletter_card, null, false);
        }

        mContext = context;
        emailField = (EditText) convertView.findViewById(R.id.newsletter_card_email_field);

        Typeface latoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Light.ttf");
        TextView topText = (TextView) convertView.findViewById(R.id.newsletter_card_top_textview);
        topText.setText(mContext.getString(R.string.newsletter_title));
        topText.setTypeface(latoLight);

        Typeface latoRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
        TextView secondText = (TextView) convertView.findViewById(R.id.newsletter_card_second_textview);
        secondText.setText(mContext.getString(R.string.newsletter_description));
        secondText.setTypeface(latoRegular);

        submit = (Button) convertView.findViewById(R.id.newsletter_card_submit_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewsletterButtonPressed();
            }
        });

        TextView disclaimerText = (TextView) convertView.findViewById(R.id.newsletter_card_disclaimer);
        configureDisclaimer(disclaimerText);

        loadingSpinner = (ProgressBar) convertView.findViewById(R.id.newsletter_card_submit_progress);
        // While a submission is pending, the button and spinner visibility is left as it was in
        // the reused view.
        if (isSubmitClickable) {
            submit.setVisibility(View.VISIBLE);
            loadingSpinner.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Configure the Newsletter Card's TextView containing the disclaimer and Privacy Policy text
     * @param disclaimer the disclaimer TextView of the Card
     */
    private void configureDisclaimer(TextView disclaimer) {
        SpannableStringBuilder ssb = getPrivacyPolicyColoredAndClickable();

        disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimer.setText(ssb);
        disclaimer.setTextSize(10);
    }

    /**
     * Prepare a spannable string containing the privacy policy and terms and conditions links.
     * The links will be clickable.
     *
     * @return a SpannableStringBuilder containing the privacy policy String
     */
    private SpannableStringBuilder getPrivacyPolicyColoredAndClickable() {
        String disclaimer = mContext.getString(R.string.newsletter_disclaimer);
        SpannableStringBuilder ssb = new SpannableStringBuilder(disclaimer);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                launchPrivacyPolicy();
            }
        };
        String privacyPolicyText = "Privacy Policy";
        // indexOf returns -1 when the disclaimer string lacks this phrase, giving a bad span
        // range, so the string resource must contain the exact text.
        int startIndex = disclaimer.indexOf(privacyPolicyText);
        int endIndex = startIndex + privacyPolicyText.length();
        ssb.setSpan(cs, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan termsConditions = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                launchTermsAndConditions();
            }
        };

        // Must match the disclaimer resource exactly, including the ampersand, for the link to be
        // found.
        String termsAndConditions = "Terms & Conditions";
        int termsStartIndex = disclaimer.indexOf(termsAndConditions);
        int termsEndIndex = termsStartIndex + termsAndConditions.length();
        ssb.setSpan(termsConditions, termsStartIndex, termsEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * After the user presses the "submit" button this method checks if the email input by the user
     * is valid. If the email is NOT valid then an error is shown to the user.
     *
     * Upon passing validation, the email is registered for the newsletter via
     * WANewsletterManager.
     */
    private void submitNewsletterButtonPressed() {

        // The same field text is read again at registration, so any edit in between would not be
        // validated.
        if (isValidEmail(emailField.getText().toString())) {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                   Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
            loadingSpinner.setVisibility(View.VISIBLE);
            submit.setVisibility(View.INVISIBLE);
            // Stays false until setClickable is called, so rebuilt views keep the spinner shown
            // during registration.
            isSubmitClickable = false;
            WANewsletterManager.registerEmail(mContext, emailField.getText().toString());
        } else {
            emailValidationFailureAlert();
        }
    }

    /**
     * Check if an email address is valid or not.
     *
     * @param target the email to check for syntactic correctness
     * @return returns true if the CharSequence parameter is a valid email address and false otherwise
     */
    public static final boolean isValidEmail(CharSequence target) {
        // Empty or null input fails without running the pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Create and show a dialog fragment to the user alerting them that their provided email was
     * not valid.
     */
    public void emailValidationFailureAlert() {
        // Shown through the activity's fragment manager, so mContext must be an AppCompatActivity
        // or the cast fails.
        BelteNexDialogFragment alert = new BelteNexDialogFragment(mContext.getString(R.string.error),
                                                            mContext.getString(R.string.newsletter_email_validation_failure),
                                                            mContext.getString(R.string.ok_text),
                                                            null, 705);
        alert.setClickListener(this);
        alert.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "dialog_newsletter_reg_failure");
    }

    /**
     * After the user clicks the Terms & Conditions link, the terms and conditions page is opened
     * in WebViewActivity.
     */
    public void launchTermsAndConditions() {
        Intent termsIntent = new Intent(mContext, WebViewActivity.class);
        // Both launch methods pass the same ad restriction flag to the web view.
        termsIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
        termsIntent.putExtra("termsconditions", "https://www.healthsite.example/policies/terms-and-conditions-of-use");
        mContext.startActivity(termsIntent);
    }

    /**
     * After the user clicks the Privacy Policy link, the privacy policy page is opened in
     * WebViewActivity.
     */
    public void launchPrivacyPolicy() {
        Intent privacyIntent = new Intent(mContext, WebViewActivity.class);
        privacyIntent.putExtra("com.beltenex.webmdtemplateapp.EXTRA_SHOULD_RESTRICT_ADS", true);
        privacyIntent.putExtra("FromSourceActivity", "Settings");
        privacyIntent.putExtra("privacy", "https://www.healthsite.example/policies/privacy-policy");
        mContext.startActivity(privacyIntent);
    }

    /**
     * Marks the "Submit" button as clickable again, so it is shown the next time the card's view
     * is constructed.
     */
    public void setClickable() {
        // Does not itself change the visible button; the change shows on the next constructView.
        isSubmitClickable = true;
    }

    /**
     * Inherited method from OnDialogFragmentClickListener to provide an empty definition for the
     * User's action of pressing "Ok" in the error dialog.
     *
     * @param actionCode optional code to indicate action
     */
    @Override
    public void onPositiveButtonClicked(int actionCode) {

    }

    /**
     * Inherited method from OnDialogFragmentClickListener to provide an empty definition for the
     * User's action of pressing "cancel" in the error dialog.
     *
     * @param actionCode optional code to indicate action
     */
    @Override
    public void onNegativeButtonClicked(int actionCode) {

    }
}
