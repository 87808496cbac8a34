/*
 * Displays a user's profile in a scrolling view with three sections, contact details, address and
 * yearly income, each showing partly masked values and an edit button whose label switches between
 * an add text and a view/edit text. initView inflates the layout, looks up every child and wires
 * the buttons; bindProfile then fills and themes them from a StyleService and a UserProfile. The
 * mask helpers replace characters with asterisks through regular expressions, keeping only a few
 * leading or trailing characters visible. Taps on the edit buttons go to the ProfileListener with
 * a fixed section label.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;

import com.obrito.plugin.model.UserProfile;

import java.text.NumberFormat;
import java.util.Locale;

public class ProfileView extends NestedScrollView {

    public TextView profileName;
    public TextView contactTitle;
    public TextView contactEditButton;
    public TextView emailText;
    public TextView cellText;
    public TextView homePhoneText;
    public TextView workPhoneText;
    public TextView addressTitle;
    public TextView addressEditButton;
    public TextView addressLine1;
    public TextView addressLine2;
    public TextView cityStateText;
    public TextView zipCodeText;
    public TextView incomeTitle;
    public TextView incomeEditButton;
    public TextView incomeText;
    public View divider1;
    public View divider2;
    public View divider3;

    /**
     * Read at click time by the edit button lambdas, so setListener must have been called before
     * any of those buttons is tapped.
     */
    public ProfileListener listener;

    /**
     * Passes null attributes and default style 0 to the full constructor.
     */
    public ProfileView(Context context) {
        this(context, null, 0);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    public void bindProfile(StyleService styles, UserProfile profile){
        PaletteStyler palette = styles.getPalette();

        // Shows first and last name joined by one space.
        profileName.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));
        profileName.setTextColor(palette.onBackgroundColor());

        palette.setQuaternaryBackground(divider1);
        palette.setQuaternaryBackground(divider2);
        palette.setQuaternaryBackground(divider3);

        // One tint for the compound drawables of the three section titles and the name.
        ColorStateList titleTint = ColorStateList.valueOf(palette.onBackgroundColor());
        TextViewCompat.setCompoundDrawableTintList(contactTitle, titleTint);
        TextViewCompat.setCompoundDrawableTintList(addressTitle, titleTint);
        TextViewCompat.setCompoundDrawableTintList(incomeTitle, titleTint);
        TextViewCompat.setCompoundDrawableTintList(profileName, titleTint);
        profileName.setBackgroundColor(palette.quaternaryColor());

        contactEditButton.setTextColor(palette.primaryColor());
        contactTitle.setText(styles.getRef("profile", "home", "contactInfoLabel").getValue());
        contactTitle.setTextColor(palette.onBackgroundColor());

        // With all four contact fields empty the button offers to add and every contact line is
        // hidden; otherwise it offers to view or edit, and each line below is still hidden on its
        // own when its field is empty.
        if (profile.getEmail().isEmpty() && profile.getMobilePhone().isEmpty() &&
                profile.getHomePhone().isEmpty() && profile.getWorkPhone().isEmpty()) {
            contactEditButton.setText(styles.getRef("profile", "home", "addButton").getValue());
            emailText.setVisibility(GONE);
            cellText.setVisibility(GONE);
            homePhoneText.setVisibility(GONE);
            workPhoneText.setVisibility(GONE);
        } else {
            contactEditButton.setText(styles.getRef("profile", "home", "viewEditButton").getValue());
        }

        if (profile.getEmail().isEmpty()) {
            emailText.setVisibility(GONE);
        } else {
            // Only the masked form is shown; maskEmail keeps the first and last character of the
            // part before "@".
            emailText.setText(String.format("Email: %s", maskEmail(profile.getEmail())));
            emailText.setTextColor(palette.onBackgroundColor());
            emailText.setAlpha(0.6f);
        }

        if (profile.getMobilePhone().isEmpty()) {
            cellText.setVisibility(GONE);
        } else {
            cellText.setText(String.format("Mobile: %s", maskPhone(profile.getMobilePhone())));
            cellText.setTextColor(palette.onBackgroundColor());
            cellText.setAlpha(0.6f);
        }

        if (profile.getHomePhone().isEmpty()) {
            homePhoneText.setVisibility(GONE);
        } else {
            homePhoneText.setText(String.format("Home: %s", maskPhone(profile.getHomePhone())));
            homePhoneText.setTextColor(palette.onBackgroundColor());
            homePhoneText.setAlpha(0.6f);
        }

        if (profile.getWorkPhone().isEmpty()) {
            workPhoneText.setVisibility(GONE);
        } else {
            workPhoneText.setText(String.format("Work: %s", maskPhone(profile.getWorkPhone())));
            workPhoneText.setTextColor(palette.onBackgroundColor());
            workPhoneText.setAlpha(0.6f);
        }

        addressEditButton.setTextColor(palette.primaryColor());
        addressTitle.setText(styles.getRef("profile", "home", "addressLabel").getValue());
        addressTitle.setTextColor(palette.onBackgroundColor());
        if (profile.getAddress1().isEmpty()) {
            addressEditButton.setText(styles.getRef("profile", "home", "addButton").getValue());
            addressLine1.setVisibility(GONE);
            addressLine2.setVisibility(GONE);
            cityStateText.setVisibility(GONE);
            zipCodeText.setVisibility(GONE);
        } else {
            addressEditButton.setText(styles.getRef("profile", "home", "viewEditButton").getValue());
            // Keeps three leading characters, or four when the first space-separated word is a
            // single character, so "12 Oak St" shows "12 " and "5 Elm Rd" shows "5 El"; a line of
            // three characters or fewer keeps its full length, which leaves nothing masked.
            int numCharToDisplay = 3;
            if(profile.getAddress1().split(" ")[0].length() == 1){
                numCharToDisplay = 4;
            }
            if(profile.getAddress1().length() <= 3){
                numCharToDisplay = profile.getAddress1().length();
            }
            addressLine1.setText(maskAddressLine(profile.getAddress1(), numCharToDisplay));
            addressLine1.setTextColor(palette.onBackgroundColor());
            addressLine1.setAlpha(0.6f);

            if (profile.getAddress2().isEmpty()) {
                addressLine2.setVisibility(GONE);
            } else {
                numCharToDisplay = 3;
                if(profile.getAddress2().split(" ")[0].length() == 1){
                    numCharToDisplay = 4;
                }
                if(profile.getAddress2().length() <= 3){
                    numCharToDisplay = profile.getAddress2().length();
                }
                addressLine2.setText(maskAddressLine(profile.getAddress2(), numCharToDisplay));
                addressLine2.setTextColor(palette.onBackgroundColor());
                addressLine2.setAlpha(0.6f);
            }
            // City keeps its first two characters and state its first one, so "Springfield" and
            // "IL" give "Sp*********, I*".
            cityStateText.setText(String.format("%s, %s", maskAddressLine(profile.getCity(),2),
                    maskAddressLine(profile.getState(),1)));
            cityStateText.setTextColor(palette.onBackgroundColor());
            cityStateText.setAlpha(0.6f);

            // Only the first three characters are masked, so "12345" shows "***45".
            zipCodeText.setText(maskZipCode(profile.getZipCode()));
            zipCodeText.setTextColor(palette.onBackgroundColor());
            zipCodeText.setAlpha(0.6f);
        }



        incomeEditButton.setTextColor(palette.primaryColor());
        incomeTitle.setText(styles.getRef("profile", "home", "incomeLabel").getValue());
        incomeTitle.setTextColor(palette.onBackgroundColor());
        // An income of 0 counts as none and gets the add button.
        if (profile.getIncome() == 0) {
            incomeEditButton.setText(styles.getRef("profile", "home", "addButton").getValue());
            incomeText.setVisibility(GONE);
        } else {
            incomeEditButton.setText(styles.getRef("profile", "home", "viewEditButton").getValue());
            // Income is divided by 100, grouped with US separators, and then every digit is
            // masked, so only the digit count and commas remain: 5200000 gives 52000, then
            // "52,000", then "$**,***".
            incomeText.setText(String.format("$" + "%s", maskAllExcept(NumberFormat.getNumberInstance(Locale.US).format((profile.getIncome() / 100)), "\\d")));
            incomeText.setTextColor(palette.onBackgroundColor());
            incomeText.setAlpha(0.6f);
        }

    }

    /**
     * A bare 10-digit number is first grouped as 3, 3 and 4 digits; then each digit followed by at
     * least four more digits becomes an asterisk, so "1234567890" becomes "123 456 7890" and then
     * "*** *** 7890". Other shapes skip the grouping, but their last four digits still stay
     * visible.
     */
    public final String maskPhone(String phone) {
        phone = phone.replaceAll("^(\\d{3})(\\d{3})(\\d{4})$", "$1 $2 $3");
        return maskAllExcept(phone,"\\d(?=(?:\\D*\\d){4})");
    }

    public final String maskEmail(String email) {
        String splitString = "@";
        // The local part is everything before the first "@"; an empty address, or one starting
        // with "@", gives an empty local part and an empty result.
        String emailFirstNumbers = email.split(splitString)[0];

        if (emailFirstNumbers == null || emailFirstNumbers.equals("")) {
            return "";
        } else {
            int emailFirstNumbersLength = email.split(splitString)[0].length();
            int maskingEmailLength = emailFirstNumbersLength - 2; // minus 2 for accounting for first and last character displayed.
            // A local part of one or two characters has nothing between its first and last
            // character, so the address is returned unmasked.
            if (maskingEmailLength <= 0) {
                return email;
            }
            StringBuilder sbEmail = new StringBuilder(maskingEmailLength);
            for (int i = 0; i < maskingEmailLength; ++i) {
                sbEmail.append("*");
            }
            return email.substring(0, 1) + sbEmail.toString() + email.substring(emailFirstNumbersLength - 1);
        }
    }

    public final void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Stretches the content to the viewport height when it is shorter.
        setFillViewport(true);

        LayoutInflater.from(context).inflate(R.layout.sypi_view_profile_view, this, true);

        profileName = findViewById(R.id.profileName);
        contactTitle = findViewById(R.id.contactInfoTitle);
        contactEditButton = findViewById(R.id.contactInfoEditViewProfile);
        emailText = findViewById(R.id.email);
        cellText = findViewById(R.id.cell);
        homePhoneText = findViewById(R.id.homePhone);
        workPhoneText = findViewById(R.id.workPhone);
        addressTitle = findViewById(R.id.addressTitle);
        addressEditButton = findViewById(R.id.addressEditViewProfile);
        addressLine1 = findViewById(R.id.address1);
        addressLine2 = findViewById(R.id.address2);
        cityStateText = findViewById(R.id.cityState);
        zipCodeText = findViewById(R.id.zipCode);
        incomeTitle = findViewById(R.id.incomeTitle);
        incomeEditButton = findViewById(R.id.incomeEditViewProfile);
        incomeText = findViewById(R.id.income);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        divider3 = findViewById(R.id.divider3);

        // Each edit button reports a fixed section name to the listener.
        contactEditButton.setOnClickListener((view) -> listener.onEditRequested("contact information"));
        addressEditButton.setOnClickListener((view) -> listener.onEditRequested("address"));
        incomeEditButton.setOnClickListener((view) -> listener.onEditRequested("annual net income"));

        AppUtils.setAccessibilityButtonRole(contactEditButton);
        AppUtils.setAccessibilityButtonRole(addressEditButton);
        AppUtils.setAccessibilityButtonRole(incomeEditButton);

    }

    /**
     * Every match of regex becomes one asterisk, so the pattern alone decides what is hidden.
     */
    public final String maskAllExcept(String stringToMask, String regex) {
        return stringToMask.replaceAll(regex, "*");
    }

    public final String maskZipCode(String zipCode) {
        String zipCodeLastTwoNums = zipCode.substring(3);
        // Letters, digits and underscores among the first three characters become asterisks; the
        // rest is kept as is.
        String zipCodeFirstThreeNumsMasked = zipCode.substring(0, 3).replaceAll("\\w", "*");
        return zipCodeFirstThreeNumsMasked + zipCodeLastTwoNums;
    }

    /**
     * An empty address is returned as is; otherwise the first numCharToDisplay characters stay and
     * every later character except spaces and "$" becomes an asterisk, keeping word gaps visible,
     * e.g. "12 Oak St" with 3 gives "12 *** **".
     */
    public final String maskAddressLine(String address, int numCharToDisplay) {
        if(address.isEmpty()){
            return address;
        }
        String firstNumbers = address.substring(0,numCharToDisplay);
        String rest = address.substring(numCharToDisplay);
        String restMasked = rest.replaceAll("[^ $]", "*");
        return firstNumbers + restMasked;
    }
}
