/*
 * Shows one selectable offer card: it inflates a card layout into itself and keeps a product id
 * and an offer token, so code holding the card can read which offer was picked. Selection lives
 * only in the card's checkbox. isEnabled reads it, setEnabled writes it along with a highlighted
 * or plain background, and switchEnable flips it through those two. Texts arrive through setTexts
 * or setBaseTexts, which fill the top-left and right-side labels.
 */
package ua.com.brivemex.md2genemulator.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ua.com.brivemex.md2genemulator.R;

public class GoogleOfferViewV2 extends ConstraintLayout {

    private TextView leftTopText;
    private TextView leftBottomText;
    private TextView rightText;
    private TextView saveBanner;
    private TextView bottomBanner;
    private CheckBox checkBox;
    private String trialText;
    private String productId = "";
    private String offerIdToken = "";

    public GoogleOfferViewV2(Context context) {
        super(context);
        initUI(context);
    }

    public GoogleOfferViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public GoogleOfferViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    public GoogleOfferViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    /**
     * Every constructor calls this after super. The layout must be inflated into this view before
     * findViewById can find the label and checkbox children.
     */
    private void initUI(Context context) {
        inflate(context, R.layout.offer_card_v2, this);
        leftTopText = findViewById(R.id.tv_left_top_text);
        leftBottomText = findViewById(R.id.tv_left_bottom_text);
        rightText = findViewById(R.id.tv_right_text);
        checkBox = findViewById(R.id.offer_checkBox);
    }

    /**
     * Toggles the selection. A checked box leads to setEnabled(false), which unchecks it and shows
     * the plain background; an unchecked box goes the other way.
     */
    public void switchEnable() {
        setEnabled(!checkBox.isChecked());
    }

    /**
     * Returns the checkbox state rather than the view's own enabled flag, so isEnabled reflects
     * whether this offer is selected.
     */
    @Override
    public boolean isEnabled() {
        return checkBox.isChecked();
    }

    /**
     * Does not call super. It changes the ll_offer child's background and the checkbox together,
     * keeping the highlight and the checked state in step.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        findViewById(R.id.ll_offer).setBackgroundResource(isEnabled ? R.drawable.rounded_offer_bg_highlighted : R.drawable.rounded_bg);
        checkBox.setChecked(isEnabled);
    }

    /**
     * Stores the values that getProductId and getOfferIdToken return later.
     */
    public void setIds(String productId, String offerIdToken) {
        this.productId = productId;
        this.offerIdToken = offerIdToken;
    }
    /**
     * Only three arguments are used here: trialText is kept for getTrialText, and leftTopText and
     * rightSideText go to their labels. The other arguments do not change the view.
     */
    public void setTexts(final String leftTopText,
                         final String trialText,
                         final String firstPhaseText,
                         final String rightSideText,
                         final String leftBottomText,
                         final String economyText,
                         final String bottomBannerText) {

        this.trialText = trialText;
        setLeftTopText(leftTopText);
        setRightSideText(rightSideText);
    }

    public String getTrialText() {
        return trialText;
    }

    /**
     * Maps onto setTexts: titleText goes to the top-left label and basePhaseText to the right
     * side. trialText is passed as null, so getTrialText returns null afterwards.
     */
    public void setBaseTexts(final String titleText,
                             final String basePhaseText,
                             final String totalPaidText) {
        setTexts(titleText, null,
                null,
                basePhaseText, totalPaidText,
                null, null);
    }

    public void setLeftTopText(final String titleText) {
        leftTopText.setText(titleText);
    }

    /**
     * Hides the left-bottom label whatever the arguments are.
     */
    public void setLeftBottomText(final String economyText, final String leftBottomText) {
        this.leftBottomText.setVisibility(GONE);
    }

    public void setRightSideText(final String basePhaseText) {
        rightText.setText(basePhaseText);
    }

    public void setEconomyBannerText(final String saveBannerText) {
        if (saveBannerText != null && !saveBannerText.isEmpty()) {
            saveBanner.setText(saveBannerText);
            saveBanner.setVisibility(VISIBLE);
        } else
            saveBanner.setVisibility(GONE);
    }

    public void setBottomBannerText(final String bottomBannerText) {
        if (bottomBannerText != null && !bottomBannerText.isEmpty()) {
            bottomBanner.setText(bottomBannerText);
            bottomBanner.setVisibility(VISIBLE);
        } else
            bottomBanner.setVisibility(GONE);
    }

    public String getProductId() {
        return productId;
    }

    public String getOfferIdToken() {
        return offerIdToken;
    }
}
