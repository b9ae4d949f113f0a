/*
 * Builds a form at run time from a list of template fields passed in the launching intent, checks
 * it and hands the filled list to a presenter. init reads the list, the status and the booking id
 * from the intent. getDataFromIntentSetUI then inflates one row per field and picks a text box, a
 * date picker or a drop-down by the field's data type. Every editor writes its value back onto the
 * field object and, through update, onto the list entry with the same order. templatesList is
 * therefore the single state that validation and submission read.
 */
package com.talvomex.ui.templets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agent.talvomex.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvomex.app.Constants;
import com.talvomex.data.template.TemplateModel;
import com.talvomex.ui.base.BaseActivity;
import com.talvomex.util.CommonUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class TemplatesActivity extends BaseActivity implements TempletInterface.View {


    private LinearLayout llDynamicFields;
    private Button btnSubmit;

    /**
     * Starts empty, but init replaces it with the intent's list; each editor holds one of this
     * list's own elements, so a value set on that object is already seen here.
     */
    private ArrayList<TemplateModel> templatesList = new ArrayList<>();
    private TempletInterface.PresenterImpl mPresenter;

    public static final String APP_DATE_FORMAT = "MM/dd/yyyy";

    private TextView header_tv_label;
    private ImageView header_iv_back;

    /**
     * Gson parses the array's JSON text into template models. Any exception is caught and printed,
     * including addAll failing on a null result, so the caller gets an empty list rather than an
     * error.
     */
    public static ArrayList<TemplateModel> getSampleJSON(JSONArray template) {
        ArrayList<TemplateModel> list = new ArrayList<TemplateModel>();
        try {

            Type typeOfHashMap = new TypeToken<List<TemplateModel>>() {
            }.getType();


            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            List<TemplateModel> respObject = gson.fromJson(template.toString(), typeOfHashMap);
            list.addAll(respObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * This method is used to get the Date , MOnth and Month format  for the request format
     *
     * @param yyyy
     * @param mm
     * @param dd
     * @return date
     */
    public static String getRequestDate(int yyyy, int mm, int dd, String format) {
        // Starts from the current date and time and overwrites only day, month and year. mm is
        // zero-based, as DatePicker reports it, so mm 0 with dd 5 under MM/dd/yyyy formats as
        // 01/05/ followed by the four-digit year.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.DATE, dd);
        myCalendar.set(Calendar.MONTH, mm);
        myCalendar.set(Calendar.YEAR, yyyy);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(myCalendar.getTime());
    }

    private void init() {

        header_tv_label = findViewById(R.id.header_tv_label);
        header_iv_back = findViewById(R.id.header_iv_back);
        llDynamicFields = findViewById(com.talvomex.R.id.llDynamicFields);
        btnSubmit = findViewById(com.talvomex.R.id.btnSubmit);
        header_tv_label.setText("Additional Steps");
        header_iv_back.setOnClickListener(v -> finish());
        // Replaces the empty list with the one passed as "template"; the row-building loop and
        // update both depend on this having run first.
        templatesList = getIntent().getParcelableArrayListExtra("template");
        String status = getIntent().getStringExtra("status");
        String bookingId = getIntent().getStringExtra("bookingId");
        // status and bookingId are captured here and sent with the list only when validation
        // passes; mPresenter is assigned in onCreate right after init, before any click can
        // arrive.
        btnSubmit.setOnClickListener(view -> {
            if (isValidInput())
                mPresenter.updateSteps(templatesList, status,bookingId);

        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talvomex.R.layout.activity_templets2);

        // init must come first because it fills templatesList, which getDataFromIntentSetUI
        // iterates.
        init();
        mPresenter = new TempletPresenter(this);
        mPresenter.onAttach();
        getDataFromIntentSetUI();


    }

    /**
     * Get json data from Intent
     */
    private void getDataFromIntentSetUI() {
        //dynamic getting the value which come from back end
        for (int i = 0; i < templatesList.size(); i++) {
            TemplateModel field = templatesList.get(i);
            View output = getLayoutInflater().inflate(com.talvomex.R.layout.layout_text_field_generic, llDynamicFields, false);
            // A row whose type matches none of these cases is inflated but never added, so it does
            // not appear on screen, yet its field stays in the list that isValidInput walks.
            switch (field.getDataType()) {

                case "Text":
                    createEditText(field, output);
                    break;
                case "Date":
                    createDatePicker(field, output);
                    break;
                case "Dropdown":
                    createDropDown(field, output);
                    break;
            }

        }
    }

    private void createEditText(TemplateModel mOptionalField, View input) {

        EditText etText = addRunTimelayout(mOptionalField, true, input);
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the trimmed text, so leading or trailing spaces never
                // reach the field's value.
                mOptionalField.setValue(s.toString().trim());
                update(s.toString().trim(), mOptionalField);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        llDynamicFields.addView(input);
    }


    private void createDropDown(TemplateModel mOptionalField, View input) {

        try {
            EditText etText = addRunTimelayout(mOptionalField, false, input);
            ArrayList<String> list = new ArrayList<>(mOptionalField.getAllowedValues());
            // Replaces the end icon that addRunTimelayout set with a drop-down arrow.
            Drawable img = getResources().getDrawable(com.talvomex.R.drawable.ic_drop_down_arrow);
            etText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null);

            etText.setOnClickListener(v ->
                    new TemplateDialog(TemplatesActivity.this).show(mOptionalField, list, "", new TemplateDialog.OnListItemClickListener() {
                        @Override
                        public void onListItemSelected(TemplateModel model, String value) {
                            // One choice updates the shown text, the field and its list entry
                            // together.
                            etText.setText(value);
                            model.setValue(value);
                            update(value, model);
                            Log.d("det", "");
                        }
                    }));
            // The row is added only when every step above succeeds; an exception skips it
            // entirely.
            llDynamicFields.addView(input);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createDatePicker(TemplateModel mOptionalField, View input) {


        EditText etText = addRunTimelayout(mOptionalField, false, input);
        // A stored value is read as a UTC date string and shown in MM/dd/yyyy form.
        if (mOptionalField.getValue() != null && !mOptionalField.getValue().isEmpty()) {
            String formattedDate = CommonUtil.convertDateFromUTC(mOptionalField.getValue(),
                    APP_DATE_FORMAT);
            etText.setText(formattedDate);

        }
        etText.setOnClickListener(view -> {
            setDatePicker(mOptionalField, etText);
        });

        // Writes the displayed text back as the value. From here on the field holds the MM/dd/yyyy
        // form, or an empty string when nothing was stored, which isValidInput treats as missing.
        mOptionalField.setValue(etText.getText().toString());
        update(etText.getText().toString(), mOptionalField);
        llDynamicFields.addView(input);
    }

    private EditText addRunTimelayout(TemplateModel mOptionalField, boolean isEdit, View input) {

        input.setTag(mOptionalField.getDataType());
        EditText etText = input.findViewById(com.talvomex.R.id.etText);
        etText.setHint(mOptionalField.isRequired() ? mOptionalField.getLabel() : mOptionalField.getLabel());
        // Date and drop-down rows take no typing: they cannot take focus but stay clickable, so a
        // tap opens the picker or the dialog instead of the keyboard.
        if (!isEdit) {
            Drawable img = getResources().getDrawable(com.talvomex.R.drawable.ic_date_primary);
            etText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, img, null);
            etText.setFocusable(false);
            etText.setFocusableInTouchMode(false);
            etText.setClickable(true);
        }

        return etText;
    }

    private void setDatePicker(TemplateModel mOptionalField, EditText etText) {

        // A min time of 0 sets no lower bound, true caps the picker at today so no future date can
        // be chosen, and false adds no floor at today. The chosen date is stored in MM/dd/yyyy
        // form; the field is the list's own element, so the list sees it without a call to update.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(0, (view, yyyy, mm, dd) -> {

                    String selectedDate = getRequestDate(yyyy, mm, dd, APP_DATE_FORMAT);
                    etText.setText(selectedDate);
                    mOptionalField.setValue(getRequestDate(yyyy, mm, dd, APP_DATE_FORMAT));
                }
                , true, false);
        newFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * This method is used to update the selected field as per there order
     *
     * @param value
     * @param mOptionalField
     */
    final void update(String value, TemplateModel mOptionalField) {
        // Finds the first list entry whose order matches, sets its value and stops, so with
        // duplicate orders the later entries keep their old value.
        for (int j = 0; j < templatesList.size(); j++) {
            TemplateModel mTemplateModel = templatesList.get(j);
            if (mOptionalField.getOrder() == mTemplateModel.getOrder()) {
                mTemplateModel.setValue(value);
                templatesList.set(j, mTemplateModel);
                break;
            }
        }
        // Logs every field's current value after each change.
        Log.e("LOG", "-----------------");
        for (int i = 0; i < templatesList.size(); i++) {
            Log.e("LOG", "i : " + i + "  " + templatesList.get(i).getValue());
        }
    }


    /**
     * Check the validation of the mandatory input
     *
     * @return
     */

    private boolean isValidInput() {

        boolean isValid = true;

        // Checks every field without stopping early, so one toast appears for each missing
        // required value; an empty string counts as missing.
        for (int i = 0; i < templatesList.size(); i++) {
            TemplateModel field = templatesList.get(i);
            switch (field.getDataType()) {

                case "Text":
                case "Date":
                case "Dropdown":
                    if (field.isRequired() && (field.getValue() == null || field.getValue().length() == 0)) {
                        Toast.makeText(this, field.getDisplayName() + "  is required", Toast.LENGTH_SHORT).show();
                        isValid = false;
                    }
                    break;

                // A type outside the three handled ones is only logged and never makes the form
                // invalid.
                default:
                    Log.e("Log", "Type is not allowed");
                    break;

            }

        }
        return isValid;
    }


    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void setData() {
        // Raises the shared Constants.isReloadTemplate flag; nothing in this class clears it.
        Constants.isReloadTemplate = true;
    }
}
