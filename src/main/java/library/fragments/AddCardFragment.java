/*
 * Runs the card step of the register flow. It loads the enabled payment methods, shows one radio
 * button per active method, and lets the user add a card either by typing it into a dialog or by
 * scanning it with card.io. onCreate queues the method-list request (type 69); its reply builds
 * the buttons through onApiResponse and showPaymentOptions, and onClick routes the skip button,
 * the add-card row, the scan button and the method buttons. Both card paths build a Stripe Card
 * only to validate it, pick a request builder from the gateway string in SessionPrefs, and post
 * request type 6. A successful reply stores the first returned card as the default and opens
 * MainDrawerActivity. Fields such as cardType, cardFormatMode and requestParams are written by the
 * text watchers and request builders and read later by the same instance.
 */
package library.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import library.MainDrawerActivity;
import library.component.MyFontButton;
import library.model.PaymentCard;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

public class AddCardFragment extends BaseRegisterFragment implements ComponentCallbacks2 {

    /**
     * -1 means no method button has been made the default yet. showPaymentOptions replaces it with
     * the id of the first active method, and onCreateView sets it back to -1.
     */
    private int selectedPaymentId = -1;

    /**
     * Filled from the add-card reply. Only its first entry is used, to set the default card.
     */
    private ArrayList<PaymentCard> cards;
    /**
     * Position of the chosen payment method, the same number used as the radio button id: 0, 1 or
     * 2 from onClick, or the first active index from showPaymentOptions. The add-card success
     * branch saves it as the payment mode.
     */
    private int selectedPaymentType;

    private SessionPrefs prefs;

    MyFontButton skipButton;
    LinearLayout optionsArea;

    /**
     * Brand string from detectCardBrand. The number field's watcher updates it on each keystroke
     * and the stripe scan branch sets it. Only addCardStripe sends it, as card_type.
     */
    private String cardType;
    private RadioGroup paymentTypeGroup;

    /**
     * Maps each method key to its status, where 1 marks an active method. Only the type 69 reply
     * sets it.
     */
    private Map<String, Integer> paymentMethods;
    private TextView titleView;

    /**
     * Set once the dialog's add button passes validateInput. After that, choosing method 0 shows
     * the skip button instead of the card options.
     */
    private boolean addPressed;

    private LinearLayout scanButtonLayout;

    private RequestQueue requestQueue;
    private HashMap<String, String> requestParams;

    /**
     * Request code for the card.io scan. onActivityResult compares against it to tell the scan
     * result apart from other activity results.
     */
    private final int scanRequestCode = 111;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs the base onCreate again, which reassigns activity from getActivity().
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_view_payment_register, container, false);

        prefs = new SessionPrefs(activity);

        // Reset so that the next showPaymentOptions run makes the first active method the default
        // again.
        selectedPaymentId = -1;
        activity.setActionBarTitle(getString(R.string.text_cards));
        activity.rightActionView.setVisibility(View.GONE);

        LinearLayout addCard = (LinearLayout) view.findViewById(R.id.tvAddNewPayment);
        skipButton = (MyFontButton) view.findViewById(R.id.btnSkipP);
        optionsArea = (LinearLayout)view.findViewById(R.id.areaCardOptions);
        scanButtonLayout = (LinearLayout)view.findViewById(R.id.scanButton);

        paymentTypeGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        addPressed = false;
        // The card options stay hidden until method 0 is clicked, and the skip button stays hidden
        // until a method is chosen.
        optionsArea.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.GONE);
        addCard.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        cards = new ArrayList<>();

        // Clears the stored default card. It is set again only when an add-card reply returns at
        // least one card.
        prefs.setDefaultCardId(-1);
        prefs.setDefaultCardNumber("");
        prefs.setDefaultCardType("");

        scanButtonLayout.setOnClickListener(this);

        return view;
    }

    private void launchCardScanner() {
        // card.io is asked to require the holder name, expiry and CVV, because the add-card
        // request sends all three. Postal code is not asked for, and manual entry stays allowed.
        Intent scanIntent = new Intent(activity, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);

        startActivityForResult(scanIntent, scanRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only passed to the base. A null result, or one without
        // EXTRA_SCAN_RESULT, is treated as a cancelled scan.
        if(requestCode == scanRequestCode) {

            int resId;
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // The Stripe Card is used for its validation and getters. The holder name still
                // comes from scanResult.
                com.stripe.android.model.Card card = new com.stripe.android.model.Card(scanResult.getFormattedCardNumber(),
                        scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv);

                // When validateCard() fails, validateNumber(), validateExpiryDate() and validateCVC()
                // are tried in that order. The first one that fails picks the message, so only one
                // problem is reported at a time.
                boolean validation = card.validateCard();
                if (validation) {

                    // The progress dialog opens before the gateway is checked, so each branch that
                    // sends no request has to hide it again.
                    DialogHelper.showProgressDialog(activity, getString(R.string.adding_payment), false, null);

                    if(getActivity() != null
                            && new SessionPrefs(getActivity()).getPaymentGateway() != null
                            && new SessionPrefs(getActivity()).getPaymentGateway().equals("stripe")) {

                        // These getters return boxed values. Checking for null here keeps the
                        // unboxing into the int parameters from throwing.
                        if (card.getExpMonth() != null && card.getExpYear() != null && card.getCVC() != null) {
                            // Only this branch sets cardType, because only addCardStripe sends
                            // card_type.
                            cardType = detectCardBrand(card.getNumber());
                            addCardStripe(scanResult.cardholderName, card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());
                        } else {
                            DialogHelper.hideProgressDialog();
                            DialogHelper.showToast(getString(R.string.text_invalid_card_detail), getActivity());
                        }
                    } else if (getActivity() != null && "pagarme".equals(new SessionPrefs(getActivity()).getPaymentGateway())) {

                        if (card.getExpMonth() != null && card.getExpYear() != null && card.getCVC() != null) {
                            addCardPagarme(scanResult.cardholderName, card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC());
                        } else {
                            DialogHelper.hideProgressDialog();
                            DialogHelper.showToast(getString(R.string.text_invalid_card_detail), getActivity());
                        }
                    } else {
                        // Any gateway string other than the two handled ones ends here, and no
                        // request is sent.
                        DialogHelper.hideProgressDialog();
                        DialogHelper.showToast(getString(R.string.text_not_add_card_unscucess), getActivity());
                    }
                    // Returning here skips the error toast. The outcome of a sent card is reported in
                    // onApiResponse as request type 6.
                    return;
                } else if (!card.validateNumber()) {
                    resId = R.string.text_invalid_card;

                } else if (!card.validateExpiryDate()) {
                    resId = R.string.text_invalid_exp_date;

                } else if (!card.validateCVC()) {
                    resId = R.string.text_invalid_cvc;

                } else
                    resId = R.string.text_invalid_card_detail;
            } else
                resId = R.string.text_scan_canceled;
            // Reached only when the card failed validation or the scan returned no result. Every
            // branch of a valid card returned earlier.
            DialogHelper.showToast(getString(resId), activity);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Also closes the progress dialog left open by the add-card or method-list request.
        DialogHelper.showVolleyError(error, getActivity());
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onApiResponse(String response, int requestType) {
        // Hidden first for every request type, since both requests open a progress dialog before
        // they are queued.
        DialogHelper.hideProgressDialog();
        switch (requestType) {

            // Cartao adicionado
            case 6:
                if (new ApiClient(activity).isSuccess(response)) {
                    DialogHelper.showToast(getString(R.string.text_add_card_scucess), activity);
                    activity.setResult(Activity.RESULT_OK);
                    SessionPrefs session = new SessionPrefs(activity);
                    // The value is the method last chosen in onClick, or the default set by
                    // showPaymentOptions if none was clicked.
                    int methodType = selectedPaymentType;

                    session.setPaymentMode(methodType);
                    cards.clear();
                    // parseCards receives the cleared list, and its return value replaces cards.
                    cards = new ApiClient(activity).parseCards(response, cards);

                    // With an empty list, the default card stays cleared, as onCreateView left it.
                    if (cards.size() > 0) {
                        prefs.setDefaultCardId(cards.get(0).getId());
                        prefs.setDefaultCardNumber(cards.get(0).getNumber());
                        prefs.setDefaultCardType(cards.get(0).getType());
                    }
                    // O dialogo so existe se o cartao foi digitado, nao escaneado
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The flow ends here. The main screen opens and the register activity
                    // finishes, with RESULT_OK set above.
                    startActivity(new Intent(activity, MainDrawerActivity.class));
                    activity.finish();
                } else {
                    String errorMessage = new ApiClient(getActivity()).getErrorMessage(response);
                    DialogHelper.showToast(errorMessage, getActivity());
                    // The user stays on this screen and can try again. A typed-card dialog, if
                    // open, stays open.
                    activity.setResult(Activity.RESULT_CANCELED);
                }
                break;

            // Metodos de pagamento carregados
            case 69:
                // A failed method-list reply builds no buttons and shows no message.
                if(new ApiClient(activity).isSuccess(response)) {
                    paymentMethods = new ApiClient(activity).parsePaymentMethods(response);
                    showPaymentOptions();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs activity, which super.onCreate sets, so it must come after that call.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);

        // Queued before the view exists. The reply arrives later, and showPaymentOptions builds
        // buttons only if the fragment is visible by then.
        loadPaymentMethods();
    }

    @Override
    public void onClick(View view) {
        // Os ids 0, 1 e 2 sao as posicoes dos metodos de pagamento definidas em showPaymentOptions
        switch (view.getId()) {
            case R.id.btnSkipP:
                // Leaves without adding a card. The payment mode keeps the last method chosen.
                startActivity(new Intent(activity, MainDrawerActivity.class));
                activity.finish();
                break;

            case R.id.tvAddNewPayment:
                showAddCardDialog();
                break;

            // Methods 1 and 2 need no card, so skip is shown and the card options are hidden.
            case 1:
                skipButton.setVisibility(View.VISIBLE);
                optionsArea.setVisibility(View.INVISIBLE);
                selectedPaymentType = 1;
                prefs.setPaymentMode(selectedPaymentType);
                break;

            case 2:
                skipButton.setVisibility(View.VISIBLE);
                optionsArea.setVisibility(View.INVISIBLE);
                selectedPaymentType = 2;
                prefs.setPaymentMode(selectedPaymentType);
                break;

            case 0:
                // Mostra as opcoes de adicionar cartao, scanear e escolher cartoes existentes, se houver
                if(!addPressed) {
                    skipButton.setVisibility(View.GONE);
                    optionsArea.setVisibility(View.VISIBLE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
                selectedPaymentType = 0;
                prefs.setPaymentMode(selectedPaymentType);
                break;

            case R.id.scanButton:
                launchCardScanner();
                break;

            // Runs the same check and submit as the dialog's add button, but does not set
            // addPressed.
            case R.id.btnAddCode:
                boolean validate = validateInput();
                if (validate) {
                    submitNewCard();
                }
                break;
        }
    }

    /**
     * Chama API para carregar todos os metodos de pagamento aceitos pela plataforma
     */
    private void loadPaymentMethods() {
        String dialogMessage = getString(R.string.progress_loading);
        // Not cancelable. onApiResponse or onErrorResponse hides it.
        DialogHelper.showProgressDialog(activity, dialogMessage, false, null);

        // The endpoint goes into the params map under url. Request type 69 sends the reply to the
        // method-list case in onApiResponse.
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(activity).paymentMethodsUrl);
        // Make call to API
        requestQueue.add(new ApiRequest(Request.Method.GET, requestParams, 69, this, this));
    }

    private void showPaymentOptions() {
        // Buttons are built only while isVisible() is true; otherwise the loaded methods are not shown.
        if(isVisible()) {
            paymentTypeGroup.setVisibility(View.VISIBLE);

            // Counts every entry, active or not, so a button's id is the entry's position in the
            // map's iteration order. For example, with payment_money=0 then payment_card=1, one
            // button is built, with id 1. The ids 0, 1 and 2 are the cases onClick handles.
            int index = 0;
            for (Map.Entry<String, Integer> method : paymentMethods.entrySet()) {
                // Ativo = 1
                if (method.getValue() == 1) {
                    RadioButton optionButton = new RadioButton(activity, null, R.attr.radioButtonStyle);
                    // Define o texto e armazena a posicao dele no array original (para ser usada como payment method)
                    optionButton.setText(getPaymentLabel(method.getKey()));
                    optionButton.setId(index);

                    // Only the first active entry becomes the default, and only after onCreateView
                    // has reset selectedPaymentId to -1. Its index is saved both as the payment
                    // mode and as the default payment mode.
                    if (selectedPaymentId == -1) {
                        selectedPaymentId = optionButton.getId();

                        selectedPaymentType = selectedPaymentId;
                        new SessionPrefs(activity).setPaymentMode(selectedPaymentType);
                        new SessionPrefs(activity).setDefaultPaymentMode(selectedPaymentType);
                    }

                    // setPadding and setTranslationX take pixel values.
                    optionButton.setPadding(25, 25, 25, 25);
                    optionButton.setTranslationX(60);

                    paymentTypeGroup.addView(optionButton);

                    // Clicks go to onClick, where the id set above selects the case.
                    optionButton.setOnClickListener(this);

                    // Each active button is followed by a divider image inside the same group.
                    ImageView dividerView = new ImageView(activity);
                    dividerView.setImageDrawable(getResources().getDrawable(R.drawable.divider_register));
                    paymentTypeGroup.addView(dividerView);
                } else {
                    Log.i("pagamento desativado", method.getKey() + ": " + method.getValue());
                }
                index++;
            }
        }
    }

    /**
     * Chama API para adicionar o cartao atual quando o gateway e o Stripe
     * @param name nome do titular
     * @param cardNumnber numero do cartao
     * @param expiryMonth mes de expiracao
     * @param expiryYear ano de expiracao
     * @param cvc CVC
     */
    private void addCardStripe(String name, String cardNumnber, int expiryMonth,
                               int expiryYear, String cvc) {

        // cardType must be set before this call: the scan path sets it directly, and the dialog
        // path sets it through the number field's watcher. Posted as request type 6; the reply
        // goes to onApiResponse and a failure goes to onErrorResponse.
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(activity).addCardUrl);
        requestParams.put("id", new SessionPrefs(activity).getUserId());
        requestParams.put("token", new SessionPrefs(activity).getSessionToken());
        requestParams.put("card_holder", name);
        requestParams.put("card_number", cardNumnber);
        requestParams.put("card_expiration_month", String.valueOf(expiryMonth));
        requestParams.put("card_expiration_year", String.valueOf(expiryYear));
        requestParams.put("card_cvv", cvc);
        requestParams.put("card_type", cardType);
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams, 6, this, this));
    }

    /**
     * Chama API para adicionar o cartao atual quando o gateway e o PagarMe
     * @param name nome do titular
     * @param cardNumber numero do cartao
     * @param expiryMonth mes de expiracao
     * @param expiryYear ano de expiracao
     * @param cvc CVC
     */
    private void addCardPagarme(String name, String cardNumber, int expiryMonth, int expiryYear, String cvc) {

        // Sends the same fields as addCardStripe except card_type, which this gateway does not
        // get.
        requestParams = new HashMap<>();
        requestParams.put("url", new ApiUrls(activity).addCardUrl);
        requestParams.put("id", new SessionPrefs(activity).getUserId());
        requestParams.put("token", new SessionPrefs(activity).getSessionToken());
        requestParams.put("card_holder", name);
        requestParams.put("card_number", cardNumber);
        requestParams.put("card_expiration_month", String.valueOf(expiryMonth));
        requestParams.put("card_expiration_year", String.valueOf(expiryYear));
        requestParams.put("card_cvv", cvc);
        requestQueue.add(new ApiRequest(Request.Method.POST, requestParams, 6, this, this));
    }

    /**
     * Keys without a case come back unchanged, so an unlisted method shows its raw key as the
     * label.
     */
    public String getPaymentLabel(String paymentMethod) {
        String returnString = paymentMethod;
        switch (paymentMethod) {
            case "payment_money":
                returnString = getResources().getString(R.string.text_cash);
                break;

            case "payment_card":
                returnString = getResources().getString(R.string.text_card);
                break;

            case "payment_voucher":
                returnString = getResources().getString(R.string.text_voucher);
                break;

        }
        return returnString;
    }

    @Override
    protected boolean validateInput() {

        // Checks only that number, CVC, month and year are non-empty. The holder name is not
        // checked, and the values themselves are judged later by the Stripe Card in submitNewCard.
        if ((cardNumberField.getText().length() == 0) || (cvcField.getText()
                .length() == 0)
                || (expMonthField.getText().length() == 0) || (expYearField
                .getText().length() == 0)) {
            // A fixed English string, not a string resource.
            String str = "Enter Proper data";
            DialogHelper.showToast(str, activity);
            return false;
        }
        return true;
    }

    // Final Static variables for card, like AMEX_PREFIXES = prefixes of all Amex
    // Cards and so on.
    public static final String [] AMEX_PREFIXES = {"34", "37"};
    public static final String [] DISCOVER_PREFIXES = {"60", "62", "64", "65"};
    public static final String [] JCB_PREFIXES = {"35"};
    /**
     * 37 appears here and in AMEX_PREFIXES. detectCardBrand tests AMEX_PREFIXES first, so a number
     * starting with 37 gets that earlier result.
     */
    public static final String [] DINERS_PREFIXES = {"300", "301", "302", "303", "304", "305",
            "309", "36", "38", "37", "39"};
    public static final String [] VISA_PREFIXES = {"4"};
    public static final String [] MASTERCARD_PREFIXES = {"50", "51", "52", "53", "54", "55"};

    /*  Detect card type according to the prefix of the Card Digits Entered. */
    public String detectCardBrand(String cardNumber) {

	/*  Empty input has no card type */

        if(DialogHelper.isEmpty(cardNumber)) {
            return "Unknown";
        }

        // The lists are tried in this fixed order and the first matching prefix wins. For example,
        // 3782… returns at AMEX_PREFIXES, and 3056… reaches DINERS_PREFIXES through its 3-digit
        // prefix 305.
        if(DialogHelper.startsWithAny(cardNumber, AMEX_PREFIXES)) {
            return "American Express";
        }

        if(DialogHelper.startsWithAny(cardNumber, DISCOVER_PREFIXES)) {
            return "Discover";
        }

        if(DialogHelper.startsWithAny(cardNumber, JCB_PREFIXES)) {
            return "JCB";
        }

        if(DialogHelper.startsWithAny(cardNumber, DINERS_PREFIXES)) {
            return "Diners Club";
        }

        if(DialogHelper.startsWithAny(cardNumber, VISA_PREFIXES)) {
            return "Visa";
        }

        if(DialogHelper.startsWithAny(cardNumber, MASTERCARD_PREFIXES)) {
            return "MasterCard";
        }
        // A number that matches no list, such as one starting with 9, falls back to Unknown.
        return "Unknown";
    }


    /**
     * Created anew by each showAddCardDialog call. It stays null when the card came only from a
     * scan, which is why onApiResponse checks it before dismissing.
     */
    Dialog dialog;
    Button addPaymentButton;
    EditText cardNumberField, cvcField, expYearField, expMonthField, cardHolderField;
    /**
     * 1 selects the 4-6-5 grouping in formatCardNumber and the 4-digit CVC rule; 0 selects groups
     * of 4 and a 3-digit CVC. Set by the brand check in the number watcher.
     */
    private int cardFormatMode;
    /**
     * Text already in an accepted layout is left alone; anything else is regrouped. For example,
     * 1234, 1234-5678 and 1234-5678-9012-3456 all match, while 12345 fails and becomes 1234-5.
     */
    static final Pattern CARD_NUMBER_PATTERN = Pattern.compile(
            "([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");


    /**
     * Show a dialog box to enter card info and adds it.
     */
    public void showAddCardDialog() {
        // Each call builds a new dialog and new field references, replacing any earlier ones.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.fragment_payment);

        // Starts with 4-digit grouping until the watcher detects a mode-1 brand.
        cardFormatMode = 0;
        addPaymentButton = (Button) dialog.findViewById(R.id.btnAddPayment);
        cardNumberField = (EditText) dialog.findViewById(R.id.edtRegisterCreditCardNumber);
        cvcField = (EditText) dialog.findViewById(R.id.edtRegistercvc);
        expYearField = (EditText) dialog.findViewById(R.id.edtRegisterexpYear);
        expMonthField = (EditText) dialog.findViewById(R.id.edtRegisterexpMonth);
        cardHolderField = (EditText) dialog.findViewById(R.id.edtCreditCardHolder);

        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so cardFormatMode already matches the brand of the new
                // text when the number is regrouped.
                if (s.length() > 0 && !CARD_NUMBER_PATTERN.matcher(s).matches()) {
                    String input= digitsOnly(s.toString());
                    String number = formatCardNumber(input);

                    // The listener is removed around setText because setText fires the watcher
                    // again and would re-enter this method. The cursor is then moved to the end.
                    cardNumberField.removeTextChangedListener(this);
                    cardNumberField.setText(number);
                    cardNumberField.setSelection(number.length());
                    cardNumberField.addTextChangedListener(this);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text also makes detectCardBrand return Unknown, which clears the icon
                // again in the default case.
                if(DialogHelper.isEmpty(s.toString())) {
                    cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // Tested on the text including its dashes. Only the leading digits decide the
                // prefix match.
                cardType = detectCardBrand(s.toString());

                switch (cardType) {

                    case "American Express":
                        // Amex usa o formato XXXX-XXXXXX-XXXXX
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_amex), null, null, null);
                        cardFormatMode = 1;
                        break;

                    case "Diners Club":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_diners), null, null, null);
                        cardFormatMode = 0;
                        break;

                    case "Discover":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_discover), null, null, null);
                        cardFormatMode = 0;
                        break;

                    case "Visa":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_visa), null, null, null);
                        cardFormatMode = 0;
                        break;

                    case "JCB":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_jcb), null, null, null);
                        cardFormatMode = 0;
                        break;

                    case "MasterCard":
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ub__creditcard_mastercard), null, null, null);
                        cardFormatMode = 0;
                        break;

                    default:
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        cardFormatMode = 0;
                        break;
                }

                // Numero completo: passa para o CVC
                if((cardType.equals("American Express") && cardNumberField.getText().toString().length() == 17)
                        || (cardType.equals("Diners Club") && cardNumberField.getText().toString().length() == 17)
                        || cardNumberField.getText().toString().length() == 19) {
                    // 17 characters is 15 digits in the 4-6-5 layout, or 14 digits in groups of 4,
                    // as in 3000-0000-0000-04. 19 characters is 16 digits in groups of 4. Reaching
                    // either full length moves focus to the CVC.
                    cvcField.requestFocus();
                }
            }
        });

        cvcField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Amex tem CVC de 4 digitos; os demais, de 3
                if (cardFormatMode == 1 && cvcField.getText().toString().length() == 4) {
                    // Mode goes back to 0 once the 4-digit CVC is complete. The number watcher
                    // sets it to 1 again on the next edit of a mode-1 number.
                    cardFormatMode = 0;
                    expMonthField.requestFocus();
                } else if (cardFormatMode == 0 && cvcField.getText().toString().length() == 3) {
                    expMonthField.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        expMonthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Two characters in the month field move focus to the year. The value itself is
                // checked later by validateCard.
                if(expMonthField.getText().toString().length() == 2) {
                    expYearField.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addPressed is set whenever the fields pass validateInput and submitNewCard runs,
                // whatever the card check or the API reply later decides.
                boolean validate = validateInput();
                if (validate) {
                    submitNewCard();
                    addPressed = true;
                }
            }
        });

        dialog.show();
    }

    private String digitsOnly(CharSequence s) {
        // Removes every non-digit, including the dashes added by an earlier formatCardNumber call,
        // before regrouping.
        return s.toString().replaceAll("[^0-9]", "");
    }

    private String formatCardNumber(CharSequence s) {
        StringBuilder builder = new StringBuilder();
        int tracer = 0;
        int num = 0;

        if(cardFormatMode == 1) {
            // Grupos de 4, 6 e 5 digitos
            int groupSize = 4;
            for (int i = 0; i < s.length(); i++) {
                builder.append(s.charAt(i));
                tracer++;

                // After each full group, a dash follows only the first two groups. The next group
                // size becomes 6 after the first, 5 after the second, then 4. Traced for
                // 378282246310005: 3782-822463-10005.
                if (tracer == groupSize) {
                    num++;
                    if (num < 3) {
                        builder.append("-");
                    }
                    tracer = 0;

                    if(num == 1) {
                        groupSize = 6;
                    } else if(num == 2) {
                        groupSize = 5;
                    } else {
                        groupSize = 4;
                    }
                }
            }
        } else {
            // Appends a dash after every fourth digit, the last group included. Six digits give
            // 1234-56, and eight give 1234-5678- with the dash at the end.
            for(int i = 0; i < s.length(); i++) {
                builder.append(s.charAt(i));
                tracer++;

                if (tracer == 4) {
                    builder.append("-");
                    tracer = 0;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Chamado ao apertar botão "Adicionar" no diálogo de inserir um cartão
     */
    public void submitNewCard() {
        // The number still carries its dashes from the field. The Card is only validated; the
        // values sent are read from the fields again below.
        com.stripe.android.model.Card card = new com.stripe.android.model.Card(cardNumberField.getText().toString(),
                Integer.parseInt(expMonthField.getText().toString()),
                Integer.parseInt(expYearField.getText().toString()),
                cvcField.getText().toString());

        boolean validation = card.validateCard();
        if (validation) {

            DialogHelper.showProgressDialog(activity, getString(R.string.adding_payment), false, null);

            // This path leaves cardType as the number watcher last set it, so for the stripe
            // gateway card_type carries the brand detected while typing.
            if (getActivity() != null && "pagarme".equals(new SessionPrefs(getActivity()).getPaymentGateway())) {
                addCardPagarme(cardHolderField.getText().toString(),
                        cardNumberField.getText().toString(),
                        Integer.parseInt(expMonthField.getText().toString()),
                        Integer.parseInt(expYearField.getText().toString()),
                        cvcField.getText().toString());

            } else if(getActivity() != null && "stripe".equals(new SessionPrefs(getActivity()).getPaymentGateway())) {
                addCardStripe(cardHolderField.getText().toString(),
                        cardNumberField.getText().toString(),
                        Integer.parseInt(expMonthField.getText().toString()),
                        Integer.parseInt(expYearField.getText().toString()),
                        cvcField.getText().toString());
            } else {
                // No gateway matched: the progress dialog shown above is hidden and no request is
                // sent.
                DialogHelper.hideProgressDialog();
                String errorMessage = getString(R.string.text_not_add_card_unscucess);
                DialogHelper.showToast(errorMessage, getActivity());
            }

        } else {
            String errorMessage;
            // Picks the message in the same order as the scan path.
            if (!card.validateNumber()) {
                errorMessage = getString(R.string.text_invalid_card);

            } else if (!card.validateExpiryDate()) {
                errorMessage = getString(R.string.text_invalid_exp_date);

            } else if (!card.validateCVC()) {
                errorMessage = getString(R.string.text_invalid_cvc);

            } else {
                errorMessage = getString(R.string.text_invalid_card_detail);
            }
            DialogHelper.showToast(errorMessage, activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again every time onResume() runs, so the scan button shows only when card.io can read a
        // card with the camera on this device.
        if (CardIOActivity.canReadCardWithCamera()) {
            scanButtonLayout.setVisibility(View.VISIBLE);
        } else {
            scanButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Levels 5, 10 and 15, and every level other than 20, only ask for a collection. System.gc
        // and Runtime.gc are hints the runtime may ignore. This override replaces the base handler
        // without calling it.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_MODERATE
                || level == TRIM_MEMORY_RUNNING_CRITICAL) {//10,15,5
            System.gc();
            Runtime.getRuntime().gc();

        } else if (level == TRIM_MEMORY_UI_HIDDEN) {//20
            // Interface oculta: libera os dados guardados
            if (titleView != null) {
                titleView = null;
            }

            // At level 20 the held title view and request map are dropped. Each request builder
            // creates a new map first, so later requests still work.
            if(requestParams != null) {
                requestParams.clear();
                requestParams = null;
            }
        } else {
            System.gc();
            Runtime.getRuntime().gc();
        }
    }
}
