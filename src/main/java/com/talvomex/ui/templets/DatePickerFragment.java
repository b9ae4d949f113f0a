package com.talvomex.ui.templets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{


    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Shared by every instance: each newInstance call overwrites it for all fragments, not just
     * the one it returns.
     */
    public static long min_time = 0;
    private boolean mIsMinDateRequired = false;
    private boolean mIsMaxDateRequired = false;

    public DatePickerFragment() {
    }

    /**
     * Fields are assigned directly on the new fragment. The two flags pin the upper or lower bound
     * to the moment the dialog is built.
     */
    public static DatePickerFragment newInstance(long min_time, DatePickerDialog.OnDateSetListener listener , boolean mIsMaxDate , boolean mIsMinDate) {
        DatePickerFragment startDateFragment = new DatePickerFragment();
        startDateFragment.listener = listener;
        DatePickerFragment.min_time = min_time;
        startDateFragment.mIsMaxDateRequired = mIsMaxDate;
        startDateFragment.mIsMinDateRequired = mIsMinDate;
        return startDateFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),  this, year, month, day);
        // Zero means no lower bound from min_time.
        if (min_time !=0) {
            datePickerDialog.getDatePicker().setMinDate(min_time);
        }



        if(mIsMaxDateRequired){
            datePickerDialog.getDatePicker().setMaxDate(c.getTime().getTime());
        }

        // Runs after the min_time check, so when both are set, the current time replaces min_time
        // as the lower bound.
        if(mIsMinDateRequired){
            datePickerDialog.getDatePicker().setMinDate(c.getTime().getTime());
        }

        return datePickerDialog;
    }




    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Passes the chosen date straight to the caller's listener. The month is zero-based, as
        // DatePicker reports it. A picker restored after its screen was rebuilt has no listener:
        // its date is dropped, and the field opens a new picker.
        if (listener != null) {
            listener.onDateSet(view,year,month,day);
        }

    }
}
