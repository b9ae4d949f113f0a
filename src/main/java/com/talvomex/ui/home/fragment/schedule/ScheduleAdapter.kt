/*
 * Renders a four-day availability grid of 24 hourly rows and turns a tap on any cell into a call
 * to the abstract onItemClicked. Each row holds the on-the-hour slot (S1 cells) and the half-past
 * slot (S2 cells) for every day. setData stores the list of ScheduleDetails and triggers a full
 * rebind; onBindViewHolder first marks all eight cells unavailable, then paints the icon of each
 * slot present in list entries 0 to 3. A tap goes through getSloteDetailUtc, which returns the
 * stored AvailabilityDetails or builds a placeholder whose UTC time is the local slot time minus
 * 5:30, then through setDefaultData, which gives the subclass a filled copy of that day.
 * mListOfSlots is the only state that binding and the listeners share, and the listeners read it
 * at tap time. Row index and slot field name are paired by hand in every method, so adding or
 * renaming a slot touches each of them.
 */
package com.talvomex.ui.home.fragment.schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.talvomex.R
import com.talvomex.data.AvailabilityDetails
import com.talvomex.data.ScheduleDetails
import com.talvomex.data.SlotDetails
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Subclasses supply only onItemClicked; inflating item_schedule, painting icons and resolving a
 * tapped cell all happen here. mContext is used only to get the LayoutInflater in
 * onCreateViewHolder. setData stores the caller's list itself, so the caller and the adapter hold
 * the same ArrayList.
 */
abstract class ScheduleAdapter(var mContext: Context) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {

    /**
     * Indexes 0 to 3 feed the Day1 to Day4 columns, and entries past index 3 are never read. Once
     * the list is non-empty, getItemCount reports 24 rows and every bind reads indexes 0 to 3. A
     * non-empty list must therefore hold at least four entries, or binding throws
     * IndexOutOfBoundsException.
     */
    var mListOfSlots: ArrayList<ScheduleDetails> = ArrayList()
    var slotDetails = SlotDetails()

    /**
     * Every row uses the same item_schedule layout. attachToRoot is false because RecyclerView
     * adds the returned view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_schedule, parent, false))
    }

    /**
     * The row count does not follow the list length. An empty list shows nothing, and any other
     * list shows exactly one row per hour of the day, positions 0 to 23, which is the range every
     * branch below is written for.
     */
    override fun getItemCount(): Int {
        if (mListOfSlots == null || mListOfSlots.size == 0)
            return 0
        return 24
    }

    /**
     * Binding has three stages: reset the eight cells, paint the slots present for this row's
     * hour, then set the hour label and the eight click listeners. The position picks which two
     * SlotDetails fields are read: row p reads the p:00 field in the S1 cells and the p:30 field
     * in the S2 cells, so row 14 reads slot1400 and slot1430.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are recycled, so every cell is first set to ic_unavailable. Without this, a slot
        // that is null for this row would keep the icon drawn for whatever row the holder showed
        // before.
        holder.ivS1Day1.setImageResource(R.drawable.ic_unavailable)
        holder.ivS1Day2.setImageResource(R.drawable.ic_unavailable)
        holder.ivS1Day3.setImageResource(R.drawable.ic_unavailable)
        holder.ivS1Day4.setImageResource(R.drawable.ic_unavailable)

        // The S2 cells hold the half-past slot and get the same reset, so all eight cells start
        // from the same state before any slot is applied.
        holder.ivS2Day1.setImageResource(R.drawable.ic_unavailable)
        holder.ivS2Day2.setImageResource(R.drawable.ic_unavailable)
        holder.ivS2Day3.setImageResource(R.drawable.ic_unavailable)
        holder.ivS2Day4.setImageResource(R.drawable.ic_unavailable)

        if (position == 0) {

            // Row 0 covers 00:00 and 00:30: S1 cells read slot0000 and S2 cells read slot0030 of
            // days 0 to 3, in list order. A run block executes only for a non-null slot, so a gap
            // keeps ic_unavailable and a present slot shows its own resourceId.
            mListOfSlots[0]?.slotAvailability.slot0000?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            // The Day2 column reads list index 1, and so on up to index 3 for Day4; the same
            // column-to-index pairing repeats in every row and in the click listeners.
            mListOfSlots[1]?.slotAvailability.slot0000?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0000?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0000?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            // The S2 cells of row 0 take slot0030. A tap on a missing one reports 19:00 UTC on the
            // previous date, as built in getSloteDetailUtc.
            mListOfSlots[0]?.slotAvailability.slot0030?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0030?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0030?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0030?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }


        } else if (position == 1) {

            // Row 1 reads slot0100 for S1 and slot0130 for S2. A tap on a missing slot here
            // reports 19:30 or 20:00 UTC on the day before the column's date.
            mListOfSlots[0]?.slotAvailability.slot0100?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0100?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0100?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0100?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0130?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0130?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0130?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0130?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 2) {

            // Row 2 reads slot0200 and slot0230. Their UTC counterparts, 20:30 and 21:00, still
            // fall on the previous date.
            mListOfSlots[0]?.slotAvailability.slot0200?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0200?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0200?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0200?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0230?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0230?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0230?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0230?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 3) {

            // Row 3 reads slot0300 and slot0330, which map to 21:30 and 22:00 UTC of the previous
            // date when a tap finds them missing.
            mListOfSlots[0]?.slotAvailability.slot0300?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0300?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0300?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0300?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0330?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0330?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0330?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0330?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 4) {

            // Row 4 reads slot0400 and slot0430. Both sit before the 05:30 boundary, so their
            // placeholders use getUTCDate and map to 22:30 and 23:00.
            mListOfSlots[0]?.slotAvailability.slot0400?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0400?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0400?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0400?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0430?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0430?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0430?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0430?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 5) {

            // Row 5 is where the UTC date changes: slot0500 maps to 23:30 of the previous date,
            // while slot0530 maps to 00:00 of the column's own date. The icons ignore this and
            // come straight from the stored slots.
            mListOfSlots[0]?.slotAvailability.slot0500?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0500?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0500?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0500?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0530?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0530?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0530?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0530?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 6) {

            // Row 6 reads slot0600 and slot0630. From this row onward both halves map to the
            // column's own date, here at 00:30 and 01:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot0600?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0600?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0600?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0600?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0630?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0630?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0630?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0630?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 7) {

            // Row 7 reads slot0700 and slot0730, which become 01:30 and 02:00 UTC on a tap.
            mListOfSlots[0]?.slotAvailability.slot0700?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0700?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0700?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0700?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0730?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0730?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0730?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0730?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 8) {

            // Row 8 reads slot0800 and slot0830. Their placeholders differ in isAvailable, 2 for
            // S1 and 1 for S2, which matters only on the tap path, not for what is drawn here.
            mListOfSlots[0]?.slotAvailability.slot0800?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0800?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0800?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0800?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0830?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0830?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0830?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0830?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 9) {

            // Row 9 reads slot0900 and slot0930, mapped on tap to 03:30 and 04:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot0900?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0900?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0900?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot0900?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot0930?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot0930?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot0930?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot0930?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 10) {

            // Row 10 reads slot1000 and slot1030. On a tap, a missing slot1000 gets isAvailable 1
            // and a missing slot1030 gets 2.
            mListOfSlots[0]?.slotAvailability.slot1000?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1000?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1000?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1000?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1030?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1030?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1030?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1030?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 11) {

            // Row 11 reads slot1100 and slot1130. From this row to the last, both placeholders use
            // isAvailable 2.
            mListOfSlots[0]?.slotAvailability.slot1100?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1100?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1100?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1100?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1130?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1130?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1130?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1130?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 12) {

            // Row 12 reads slot1200 and slot1230, mapped to 06:30 and 07:00 UTC. Its label reads
            // 12:00 because getTimeSlot is called with isForUi true.
            mListOfSlots[0]?.slotAvailability.slot1200?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1200?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1200?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1200?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1230?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1230?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1230?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1230?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 13) {

            // Row 13 reads slot1300 and slot1330, mapped to 07:30 and 08:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1300?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1300?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1300?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1300?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1330?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1330?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1330?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1330?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 14) {

            // Row 14 reads slot1400 and slot1430; subtracting 5:30 gives 08:30 and 09:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1400?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1400?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1400?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1400?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1430?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1430?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1430?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1430?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 15) {

            // Row 15 reads slot1500 and slot1530, which are 09:30 and 10:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1500?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1500?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1500?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1500?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1530?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1530?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1530?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1530?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 16) {

            // Row 16 reads slot1600 and slot1630, which are 10:30 and 11:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1600?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1600?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1600?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1600?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1630?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1630?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1630?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1630?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 17) {

            // Row 17 reads slot1700 and slot1730, which are 11:30 and 12:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1700?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1700?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1700?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1700?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1730?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1730?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1730?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1730?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 18) {

            // Row 18 reads slot1800 and slot1830. 18:30 local is 13:00 UTC, which is also the
            // utcTime that setDefaultData gives a filled slot1830.
            mListOfSlots[0]?.slotAvailability.slot1800?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1800?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1800?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1800?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1830?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1830?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1830?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1830?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 19) {

            // Row 19 reads slot1900 and slot1930, which are 13:30 and 14:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot1900?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1900?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1900?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot1900?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot1930?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot1930?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot1930?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot1930?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 20) {

            // Row 20 reads slot2000 and slot2030, which are 14:30 and 15:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot2000?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2000?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2000?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot2000?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot2030?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2030?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2030?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot2030?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 21) {

            // Row 21 reads slot2100 and slot2130, which are 15:30 and 16:00 UTC.
            mListOfSlots[0]?.slotAvailability.slot2100?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2100?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2100?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot2100?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot2130?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2130?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2130?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot2130?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else if (position == 22) {

            // Row 22 reads slot2200 and slot2230, which are 16:30 and 17:00 UTC. It is the last
            // row matched by an explicit position test.
            mListOfSlots[0]?.slotAvailability.slot2200?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2200?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2200?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot2200?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot2230?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2230?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2230?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot2230?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        } else {

            // The final else serves row 23 and reads slot2300 and slot2330 (17:30 and 18:00 UTC).
            // It catches every position not matched above, and with getItemCount capped at 24 that
            // is only position 23.
            mListOfSlots[0]?.slotAvailability.slot2300?.run {
                holder.ivS1Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2300?.run {
                holder.ivS1Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2300?.run {
                holder.ivS1Day3.setImageResource(this.resourceId)
            }

            mListOfSlots[3]?.slotAvailability.slot2300?.run {
                holder.ivS1Day4.setImageResource(this.resourceId)
            }

            mListOfSlots[0]?.slotAvailability.slot2330?.run {
                holder.ivS2Day1.setImageResource(this.resourceId)
            }

            mListOfSlots[1]?.slotAvailability.slot2330?.run {
                holder.ivS2Day2.setImageResource(this.resourceId)
            }

            mListOfSlots[2]?.slotAvailability.slot2330?.run {
                holder.ivS2Day3.setImageResource(this.resourceId)
            }
            mListOfSlots[3]?.slotAvailability.slot2330?.run {
                holder.ivS2Day4.setImageResource(this.resourceId)
            }

        }
        // The label comes from holder.adapterPosition rather than the position argument. With
        // isForUi true, getTimeSlot returns the on-the-hour string whatever isFirstSlot says, for
        // example 07:00 for row 7. A position of -1 falls to getTimeSlot's last branch and reads
        // 23:00.
        holder.tvTime.text = getTimeSlot(holder.adapterPosition, true, false)

        // Listeners are set again on every bind, which replaces the ones a recycled holder
        // carried. Each listener reads holder.adapterPosition and mListOfSlots when tapped, not
        // when bound, so a later setData changes which slot a tap resolves to. S1 listeners pass
        // isFirstSlot true for the :00 slot, and DayN uses mListOfSlots[N-1].
        holder.ivS1Day1.setOnClickListener {
            // getSloteDetailUtc returns null only for a position outside 0 to 23. In that case the
            // run block is skipped and no callback fires.
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[0].slotAvailability,
                true,
                mListOfSlots[0].date
            )?.run {
                // setDefaultData fills the nulls of a copy, so the day's own slots keep their
                // gaps and a missing slot yields, on every tap, a new entry that carries a
                // utcDate. Entries built by getDefaultAvailability set only available and
                // utcTime. Whatever getSloteDetailUtc returns must have non-null
                // utcDate and utcTime, or the !! throws NullPointerException inside the click
                // listener.
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[0].slotAvailability))
            }

        }

        // The Day2 column follows the same path as Day1, with index 1 supplying both the
        // SlotDetails and the date for a placeholder's utcDate.
        holder.ivS1Day2.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[1].slotAvailability,
                true,
                mListOfSlots[1].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[1].slotAvailability))
            }
        }

        // The Day3 column reads index 2. The date passed here matters only when the slot is
        // missing, because a present slot is returned unchanged.
        holder.ivS1Day3.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[2].slotAvailability,
                true,
                mListOfSlots[2].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[2].slotAvailability))
            }
        }

        // The Day4 column reads index 3, the last list entry the adapter uses.
        holder.ivS1Day4.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[3].slotAvailability,
                true,
                mListOfSlots[3].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[3].slotAvailability))
            }
        }

        // The S2 listeners pass isFirstSlot false, so row p resolves its p:30 field. For row 5
        // that field is slot0530, which maps to 00:00 UTC on the column's own date.
        holder.ivS2Day1.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[0].slotAvailability,
                false,
                mListOfSlots[0].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[0].slotAvailability))
            }
        }

        // The second-half cell of Day2 resolves index 1's p:30 field and passes index 1's filled
        // copy.
        holder.ivS2Day2.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[1].slotAvailability,
                false,
                mListOfSlots[1].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[1].slotAvailability))
            }
        }

        // The second-half cell of Day3 resolves index 2's p:30 field and passes index 2's filled
        // copy.
        holder.ivS2Day3.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[2].slotAvailability,
                false,
                mListOfSlots[2].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[2].slotAvailability))
            }
        }

        // The second-half cell of Day4 resolves index 3's p:30 field and passes index 3's filled
        // copy.
        holder.ivS2Day4.setOnClickListener {
            getSloteDetailUtc(
                holder.adapterPosition,
                mListOfSlots[3].slotAvailability,
                false,
                mListOfSlots[3].date
            )?.run {
                onItemClicked(this.utcDate!!, this.utcTime!!, setDefaultData(mListOfSlots[3].slotAvailability))
            }
        }


    }

    /**
     * The caller's list is stored as is, and notifyDataSetChanged rebinds all rows. Later changes
     * to that same list reach the icons only when rows rebind, but reach taps at once because the
     * listeners index mListOfSlots at tap time.
     */
    fun setData(listOfSlots: ArrayList<ScheduleDetails>) {
        this.mListOfSlots = listOfSlots
        notifyDataSetChanged()
    }

    // Returns the slot for the row, or a placeholder carrying its UTC date and time when the slot is missing.
    private fun getSloteDetailUtc(
        position: Int,
        slotAvailability: SlotDetails,
        isFirstSlot: Boolean,
        date: String
    ): AvailabilityDetails? {

        // Row position and isFirstSlot pick one of 48 fields in the same order as
        // onBindViewHolder: the p:00 field when isFirstSlot is true, otherwise p:30. A present
        // field is returned with whatever utcDate and utcTime it carries. A missing one yields a
        // new object with appointmentType 2 and utcTime equal to the local time minus 5:30.
        when (position) {
            // Row 0: 00:00 minus 5:30 is 18:30 and 00:30 minus 5:30 is 19:00, both on the day
            // before, hence getUTCDate(date) for both placeholders. Both get isAvailable 1.
            0 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0000 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "18:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    // The run block yields the same field it tests. Since the null case already
                    // returned above, this line returns the stored slot0000.
                    return slotAvailability.slot0000?.run { slotAvailability.slot0000 }

                } else {
                    if (slotAvailability.slot0030 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "19:00"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0030?.run { slotAvailability.slot0030 }

                }
            }
            // Row 1: 01:00 and 01:30 local become 19:30 and 20:00 UTC on the previous date, with
            // isAvailable 1.
            1 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0100 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "19:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0100?.run { slotAvailability.slot0100 }
                } else {
                    if (slotAvailability.slot0130 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "20:00"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0130?.run { slotAvailability.slot0130 }
                }
            }
            // Row 2: 02:00 and 02:30 local become 20:30 and 21:00 UTC on the previous date, with
            // isAvailable 1.
            2 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0200 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "20:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0200?.run { slotAvailability.slot0200 }

                } else {
                    if (slotAvailability.slot0230 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "21:00"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0230?.run { slotAvailability.slot0230 }

                }
            }
            // Row 3: 03:00 and 03:30 local become 21:30 and 22:00 UTC, still on the previous date.
            3 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0300 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "21:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0300?.run { slotAvailability.slot0300 }
                } else {
                    if (slotAvailability.slot0330 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "22:00"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0330?.run { slotAvailability.slot0330 }
                }
            }
            // Row 4: 04:00 and 04:30 local become 22:30 and 23:00 UTC, still on the previous date.
            4 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0400 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "22:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0400?.run { slotAvailability.slot0400 }

                } else {
                    if (slotAvailability.slot0430 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "23:00"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0430?.run { slotAvailability.slot0430 }
                }
            }
            // Row 5 straddles midnight UTC. 05:00 local is 23:30 of the previous day, so the S1
            // placeholder calls getUTCDate, while 05:30 local is exactly 00:00 and the S2
            // placeholder keeps date as given.
            5 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0500 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "23:30"
                            utcDate = getUTCDate(date)
                        }
                    }

                    return slotAvailability.slot0500?.run { slotAvailability.slot0500 }
                } else {
                    if (slotAvailability.slot0530 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            // 05:30 minus 5:30 lands exactly on midnight of the same day, so this
                            // entry keeps the column's date.
                            utcTime = "00:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0530?.run { slotAvailability.slot0530 }
                }
            }
            // Row 6: 00:30 and 01:00 UTC on the column's date. From here on no placeholder calls
            // getUTCDate, so date is copied without being parsed.
            6 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0600 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "00:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0600?.run { slotAvailability.slot0600 }

                } else {
                    if (slotAvailability.slot0630 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "01:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0630?.run { slotAvailability.slot0630 }

                }
            }
            // Row 7: 01:30 and 02:00 UTC. Both placeholders here use isAvailable 2, unlike rows 6
            // and 9 around it.
            7 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0700 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "01:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0700?.run { slotAvailability.slot0700 }
                } else {
                    if (slotAvailability.slot0730 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "02:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0730?.run { slotAvailability.slot0730 }
                }
            }
            // Row 8: 02:30 and 03:00 UTC. The S1 placeholder has isAvailable 2 and the S2
            // placeholder has 1.
            8 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0800 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "02:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0800?.run { slotAvailability.slot0800 }
                } else {
                    if (slotAvailability.slot0830 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "03:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0830?.run { slotAvailability.slot0830 }
                }
            }
            // Row 9: 03:30 and 04:00 UTC, both with isAvailable 1.
            9 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot0900 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "03:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0900?.run { slotAvailability.slot0900 }

                } else {
                    if (slotAvailability.slot0930 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "04:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot0930?.run { slotAvailability.slot0930 }

                }
            }
            // Row 10: 04:30 and 05:00 UTC. isAvailable is 1 for the S1 placeholder and 2 for S2.
            10 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1000 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 1
                            utcTime = "04:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1000?.run { slotAvailability.slot1000 }

                } else {
                    if (slotAvailability.slot1030 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "05:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1030?.run { slotAvailability.slot1030 }

                }
            }
            // Row 11: 05:30 and 06:00 UTC. This row and every later row give both placeholders
            // isAvailable 2.
            11 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1100 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "05:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1100?.run { slotAvailability.slot1100 }
                } else {
                    if (slotAvailability.slot1130 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "06:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1130?.run { slotAvailability.slot1130 }
                }
            }
            // Row 12: 12:00 local maps to 06:30 UTC and 12:30 to 07:00.
            12 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1200 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "06:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1200?.run { slotAvailability.slot1200 }
                } else {
                    if (slotAvailability.slot1230 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "07:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1230?.run { slotAvailability.slot1230 }
                }
            }
            // Row 13: 07:30 and 08:00 UTC on the column's date.
            13 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1300 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "07:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1300?.run { slotAvailability.slot1300 }
                } else {
                    if (slotAvailability.slot1330 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "08:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1330?.run { slotAvailability.slot1330 }
                }
            }
            // Row 14: 08:30 and 09:00 UTC on the column's date.
            14 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1400 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "08:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1400?.run { slotAvailability.slot1400 }
                } else {
                    if (slotAvailability.slot1430 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "09:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1430?.run { slotAvailability.slot1430 }
                }
            }
            // Row 15: 09:30 and 10:00 UTC on the column's date.
            15 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1500 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "09:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1500?.run { slotAvailability.slot1500 }
                } else {
                    if (slotAvailability.slot1530 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "10:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1530?.run { slotAvailability.slot1530 }
                }
            }
            // Row 16: 10:30 and 11:00 UTC on the column's date.
            16 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1600 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "10:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1600?.run { slotAvailability.slot1600 }
                } else {
                    if (slotAvailability.slot1630 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "11:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1630?.run { slotAvailability.slot1630 }
                }
            }
            // Row 17: 11:30 and 12:00 UTC on the column's date.
            17 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1700 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "11:30"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1700?.run { slotAvailability.slot1700 }
                } else {
                    if (slotAvailability.slot1730 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "12:00"
                            utcDate = date
                        }
                    }

                    return slotAvailability.slot1730?.run { slotAvailability.slot1730 }
                }
            }
            // Row 18: 12:30 and 13:00 UTC on the column's date.
            18 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1800 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "12:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot1800?.run { slotAvailability.slot1800 }
                } else {
                    if (slotAvailability.slot1830 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "13:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot1830?.run { slotAvailability.slot1830 }
                }
            }
            // Row 19: 13:30 and 14:00 UTC on the column's date.
            19 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot1900 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "13:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot1900?.run { slotAvailability.slot1900 }
                } else {
                    if (slotAvailability.slot1930 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "14:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot1930?.run { slotAvailability.slot1930 }
                }
            }
            // Row 20: 14:30 and 15:00 UTC on the column's date.
            20 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot2000 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "14:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2000?.run { slotAvailability.slot2000 }
                } else {
                    if (slotAvailability.slot2030 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "15:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2030?.run { slotAvailability.slot2030 }
                }
            }
            // Row 21: 15:30 and 16:00 UTC on the column's date.
            21 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot2100 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "15:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2100?.run { slotAvailability.slot2100 }
                } else {
                    if (slotAvailability.slot2130 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "16:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2130?.run { slotAvailability.slot2130 }
                }
            }
            // Row 22: 16:30 and 17:00 UTC on the column's date.
            22 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot2200 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "16:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2200?.run { slotAvailability.slot2200 }
                } else {
                    if (slotAvailability.slot2230 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "17:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2230?.run { slotAvailability.slot2230 }
                }
            }
            // Row 23, unlike onBindViewHolder's final else, is matched only by position 23. 23:00
            // local is 17:30 UTC and 23:30 is 18:00 UTC, both on the column's date; the next step
            // of the table is row 0's 18:30 on the previous day.
            23 -> {
                if (isFirstSlot) {
                    if (slotAvailability.slot2300 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "17:30"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2300?.run { slotAvailability.slot2300 }
                } else {
                    if (slotAvailability.slot2330 == null) {
                        return AvailabilityDetails().apply {
                            appointmentType = 2
                            isAvailable = 2
                            utcTime = "18:00"
                            utcDate = date
                        }
                    }
                    return slotAvailability.slot2330?.run { slotAvailability.slot2330 }
                }
            }
        }

        // Reached only when position is outside 0 to 23, for instance -1 from adapterPosition.
        // Callers treat null as nothing to report.
        return null
    }

    // Returns the day before the given yyyy-MM-dd date.
    private fun getUTCDate(date: String): String {
        // The pattern has no time zone, so parse and format both use the device's default zone. A
        // new formatter is built on each call, so no SimpleDateFormat instance, which keeps
        // mutable parse state, is shared between calls.
        val simpleDate = SimpleDateFormat("yyyy-MM-dd")
        // parse reads the text as local midnight of that day. Text that does not begin with a date
        // in this pattern throws ParseException, which leaves the click listener uncaught. Only
        // placeholders for slot0000 to slot0500 reach this call.
        val newDate: Date = simpleDate.parse(date)
        // Going back one millisecond from midnight lands at 23:59:59.999 on the previous calendar
        // day. The formatted result is therefore the prior date, including across month and year
        // boundaries.
        newDate.time -= 1
        // Formatting with the same pattern drops the time of day, leaving only the shifted date
        // string.
        return simpleDate.format(newDate)
    }

    /**
     * Called on a tap. selectedDate and selectedTimeSlot are the resolved slot's utcDate and
     * utcTime, and slotAvailability is a copy of the tapped day's SlotDetails whose nulls
     * setDefaultData has filled.
     */
    abstract fun onItemClicked(
        selectedDate: String,
        selectedTimeSlot: String,
        slotAvailability: SlotDetails)

    /**
     * The copy is made by a Gson serialize-and-parse round trip, so the result shares no
     * AvailabilityDetails instance with the day in mListOfSlots. Only what Gson writes out
     * survives into the copy, and transient fields are excluded by default.
     */
    private fun setDefaultData(daySlots: SlotDetails): SlotDetails {

        // Fills every null entry on a copy of the SlotDetails it is given and returns the copy, so
        // onItemClicked receives all 48 entries non-null while the day keeps its gaps. Filled
        // entries get available 0 and the UTC time from the same slot-minus-5:30 table that
        // getSloteDetailUtc uses. Both tables must change together. No utcDate or appointmentType
        // is set here.
        val slotAvailability = Gson().fromJson(Gson().toJson(daySlots), SlotDetails::class.java)
        // Each line below fills one missing field with its local slot time minus 5:30; 00:00 local
        // gives 18:30 here. Fields already present keep their own values untouched.
        if (slotAvailability.slot0000== null) slotAvailability.slot0000= getDefaultAvailability("18:30")
        if (slotAvailability.slot0030 == null) slotAvailability.slot0030 = getDefaultAvailability("19:00")
        if (slotAvailability.slot0100 == null) slotAvailability.slot0100 = getDefaultAvailability("19:30")
        if (slotAvailability.slot0130 == null) slotAvailability.slot0130 = getDefaultAvailability("20:00")
        if (slotAvailability.slot0200 == null) slotAvailability.slot0200 = getDefaultAvailability("20:30")
        if (slotAvailability.slot0230 == null) slotAvailability.slot0230 = getDefaultAvailability("21:00")
        if (slotAvailability.slot0300 == null) slotAvailability.slot0300 = getDefaultAvailability("21:30")
        if (slotAvailability.slot0330 == null) slotAvailability.slot0330 = getDefaultAvailability("22:00")
        if (slotAvailability.slot0400 == null) slotAvailability.slot0400 = getDefaultAvailability("22:30")
        if (slotAvailability.slot0430 == null) slotAvailability.slot0430 = getDefaultAvailability("23:00")
        if (slotAvailability.slot0500 == null) slotAvailability.slot0500 = getDefaultAvailability("23:30")
        // slot0530 gets 00:00, the point where the table wraps from the previous UTC day to the
        // current one. No date is stored on these filled entries to mark that change.
        if (slotAvailability.slot0530 == null) slotAvailability.slot0530 = getDefaultAvailability("00:00")
        if (slotAvailability.slot0600 == null) slotAvailability.slot0600 = getDefaultAvailability("00:30")
        if (slotAvailability.slot0630 == null) slotAvailability.slot0630 = getDefaultAvailability("01:00")
        if (slotAvailability.slot0700 == null) slotAvailability.slot0700 = getDefaultAvailability("01:30")
        if (slotAvailability.slot0730 == null) slotAvailability.slot0730 = getDefaultAvailability("02:00")
        if (slotAvailability.slot0800 == null) slotAvailability.slot0800 = getDefaultAvailability("02:30")
        if (slotAvailability.slot0830 == null) slotAvailability.slot0830 = getDefaultAvailability("03:00")
        if (slotAvailability.slot0900 == null) slotAvailability.slot0900 = getDefaultAvailability("03:30")
        if (slotAvailability.slot0930 == null) slotAvailability.slot0930 = getDefaultAvailability("04:00")
        if (slotAvailability.slot1000 == null) slotAvailability.slot1000 = getDefaultAvailability("04:30")
        if (slotAvailability.slot1030 == null) slotAvailability.slot1030 = getDefaultAvailability("05:00")
        if (slotAvailability.slot1100 == null) slotAvailability.slot1100 = getDefaultAvailability("05:30")
        if (slotAvailability.slot1130 == null) slotAvailability.slot1130 = getDefaultAvailability("06:00")
        if (slotAvailability.slot1200 == null) slotAvailability.slot1200 = getDefaultAvailability("06:30")
        if (slotAvailability.slot1230 == null) slotAvailability.slot1230 = getDefaultAvailability("07:00")
        if (slotAvailability.slot1300 == null) slotAvailability.slot1300 = getDefaultAvailability("07:30")
        if (slotAvailability.slot1330 == null) slotAvailability.slot1330 = getDefaultAvailability("08:00")
        if (slotAvailability.slot1400 == null) slotAvailability.slot1400 = getDefaultAvailability("08:30")
        if (slotAvailability.slot1430 == null) slotAvailability.slot1430 = getDefaultAvailability("09:00")
        if (slotAvailability.slot1500 == null) slotAvailability.slot1500 = getDefaultAvailability("09:30")
        if (slotAvailability.slot1530 == null) slotAvailability.slot1530 = getDefaultAvailability("10:00")
        if (slotAvailability.slot1600 == null) slotAvailability.slot1600 = getDefaultAvailability("10:30")
        if (slotAvailability.slot1630 == null) slotAvailability.slot1630 = getDefaultAvailability("11:00")
        if (slotAvailability.slot1700 == null) slotAvailability.slot1700 = getDefaultAvailability("11:30")
        if (slotAvailability.slot1730 == null) slotAvailability.slot1730 = getDefaultAvailability("12:00")
        if (slotAvailability.slot1800 == null) slotAvailability.slot1800 = getDefaultAvailability("12:30")
        if (slotAvailability.slot1830 == null) slotAvailability.slot1830 = getDefaultAvailability("13:00")
        if (slotAvailability.slot1900 == null) slotAvailability.slot1900 = getDefaultAvailability("13:30")
        if (slotAvailability.slot1930 == null) slotAvailability.slot1930 = getDefaultAvailability("14:00")
        if (slotAvailability.slot2000 == null) slotAvailability.slot2000 = getDefaultAvailability("14:30")
        if (slotAvailability.slot2030 == null) slotAvailability.slot2030 = getDefaultAvailability("15:00")
        if (slotAvailability.slot2100 == null) slotAvailability.slot2100 = getDefaultAvailability("15:30")
        if (slotAvailability.slot2130 == null) slotAvailability.slot2130 = getDefaultAvailability("16:00")
        if (slotAvailability.slot2200 == null) slotAvailability.slot2200 = getDefaultAvailability("16:30")
        if (slotAvailability.slot2230 == null) slotAvailability.slot2230 = getDefaultAvailability("17:00")
        if (slotAvailability.slot2300 == null) slotAvailability.slot2300 = getDefaultAvailability("17:30")
        // slot2330 gets 18:00, the last value and 30 minutes before the 18:30 that slot0000 starts
        // from.
        if (slotAvailability.slot2330 == null) slotAvailability.slot2330 = getDefaultAvailability("18:00")

        // A new object is returned on every call, so onItemClicked can keep or change it without
        // affecting mListOfSlots.
        return slotAvailability
    }

    /**
     * Builds the filler entry that setDefaultData uses. Each call creates a new
     * AvailabilityDetails, so no two filled slots share an instance.
     */
    private fun getDefaultAvailability(utc: String) : AvailabilityDetails
    {
        return AvailabilityDetails().apply {
            // Filled entries carry isAvailable 0, while the placeholder getSloteDetailUtc builds
            // for the same missing slot carries 1 or 2. When the tapped slot was missing, the
            // object that supplies selectedDate and selectedTimeSlot and that slot's entry in the
            // filled copy therefore differ in isAvailable.
            isAvailable = 0
            utcTime = utc
        }
    }

    /**
     * Maps a row index to its local time string. isForUi true or isFirstSlot true gives the HH:00
     * form, and only both false gives HH:30: (9, false, false) returns 09:30 and (9, true, false)
     * returns 09:00. Every position outside 0 to 22, negatives included, gets 23:00 or 23:30.
     * These are local times, not getSloteDetailUtc's UTC values.
     */
    fun getTimeSlot(position: Int, isForUi: Boolean, isFirstSlot: Boolean): String {
        // Row 0 gives 00:00 or 00:30. Each later branch adds one hour, in 24-hour form with a
        // leading zero.
        if (position == 0) {
            return if (isForUi || isFirstSlot) {
                "00:00"
            } else {
                "00:30"
            }
        } else if (position == 1) {
            return if (isForUi || isFirstSlot) {
                "01:00"
            } else {
                "01:30"
            }
        } else if (position == 2) {
            return if (isForUi || isFirstSlot) {
                "02:00"
            } else {
                "02:30"
            }
        } else if (position == 3) {
            return if (isForUi || isFirstSlot) {
                "03:00"
            } else {
                "03:30"
            }
        } else if (position == 4) {
            return if (isForUi || isFirstSlot) {
                "04:00"
            } else {
                "04:30"
            }
        } else if (position == 5) {
            // Row 5 gives 05:00 or 05:30, the two local times whose UTC placeholders fall on
            // different dates.
            return if (isForUi || isFirstSlot) {
                "05:00"
            } else {
                "05:30"
            }
        } else if (position == 6) {
            return if (isForUi || isFirstSlot) {
                "06:00"
            } else {
                "06:30"
            }
        } else if (position == 7) {
            return if (isForUi || isFirstSlot) {
                "07:00"
            } else {
                "07:30"
            }
        } else if (position == 8) {
            return if (isForUi || isFirstSlot) {
                "08:00"
            } else {
                "08:30"
            }
        } else if (position == 9) {
            return if (isForUi || isFirstSlot) {
                "09:00"
            } else {
                "09:30"
            }
        } else if (position == 10) {
            return if (isForUi || isFirstSlot) {
                "10:00"
            } else {
                "10:30"
            }
        } else if (position == 11) {
            return if (isForUi || isFirstSlot) {
                "11:00"
            } else {
                "11:30"
            }
        } else if (position == 12) {
            // Row 12 gives 12:00 or 12:30; no twelve-hour form is produced anywhere in this
            // method.
            return if (isForUi || isFirstSlot) {
                "12:00"
            } else {
                "12:30"
            }
        } else if (position == 13) {
            return if (isForUi || isFirstSlot) {
                "13:00"
            } else {
                "13:30"
            }
        } else if (position == 14) {
            return if (isForUi || isFirstSlot) {
                "14:00"
            } else {
                "14:30"
            }
        } else if (position == 15) {
            return if (isForUi || isFirstSlot) {
                "15:00"
            } else {
                "15:30"
            }
        } else if (position == 16) {
            return if (isForUi || isFirstSlot) {
                "16:00"
            } else {
                "16:30"
            }
        } else if (position == 17) {
            return if (isForUi || isFirstSlot) {
                "17:00"
            } else {
                "17:30"
            }
        } else if (position == 18) {
            return if (isForUi || isFirstSlot) {
                "18:00"
            } else {
                "18:30"
            }
        } else if (position == 19) {
            return if (isForUi || isFirstSlot) {
                "19:00"
            } else {
                "19:30"
            }
        } else if (position == 20) {
            return if (isForUi || isFirstSlot) {
                "20:00"
            } else {
                "20:30"
            }
        } else if (position == 21) {
            return if (isForUi || isFirstSlot) {
                "21:00"
            } else {
                "21:30"
            }
        } else if (position == 22) {
            return if (isForUi || isFirstSlot) {
                "22:00"
            } else {
                "22:30"
            }
        } else {
            // The final branch covers 23 and anything outside 0 to 22.
            return if (isForUi || isFirstSlot) {
                "23:00"
            } else {
                "23:30"
            }
        }
    }

    /**
     * Looks up the nine views of item_schedule once, when the holder is built, so binding only
     * sets images, text and listeners. S1 cells show the :00 slot and S2 cells the :30 slot, and
     * the DayN columns take mListOfSlots[N-1].
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Shows the row's hour label that onBindViewHolder sets.
         */
        val tvTime = itemView.findViewById<AppCompatTextView>(R.id.item_schedule_tv_time)

        /**
         * The first-half cells, one per day, are filled from the slotHH00 fields.
         */
        val ivS1Day1 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s1_day1)
        val ivS1Day2 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s1_day2)
        val ivS1Day3 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s1_day3)
        val ivS1Day4 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s1_day4)

        /**
         * The second-half cells, one per day, are filled from the slotHH30 fields.
         */
        val ivS2Day1 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s2_day1)
        val ivS2Day2 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s2_day2)
        val ivS2Day3 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s2_day3)
        val ivS2Day4 = itemView.findViewById<AppCompatImageView>(R.id.item_schedule_iv_s2_day4)


    }
}
