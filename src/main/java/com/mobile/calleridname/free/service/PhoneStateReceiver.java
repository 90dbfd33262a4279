package com.mobile.calleridname.free.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.mobile.calleridname.free.objects.BlockData;
import com.mobile.calleridname.free.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Follows the phone state and, when a call ends, opens CallDialugeDetailActivity for its number.
 * A ringing call from a number in the block list is ended.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    static String savedNumber;
    static long callStart;
    static boolean isIncoming;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (incomingNumber != null) {
            savedNumber = incomingNumber;
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                endCallIfBlocked(context, incomingNumber);
            }
        }
        // The system sends each state twice (with and without the number): act once per change.
        if (state == null || state.equals(lastState)) {
            return;
        }
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            isIncoming = true;
            callStart = System.currentTimeMillis();
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            if (!lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                isIncoming = false;
                callStart = System.currentTimeMillis();
            }
        } else if (savedNumber != null) {
            String callType;
            if (lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                callType = "Missed call";
            } else if (isIncoming) {
                callType = "Incoming call";
            } else {
                callType = "Outgoing call";
            }
            showCallerDetail(context, callType);
            savedNumber = null;
        }
        lastState = state;
    }

    private void showCallerDetail(Context context, String callType) {
        PhoneNumber phoneNumber = parse(context, savedNumber);
        if (phoneNumber == null) {
            return;
        }
        Intent intent = new Intent(context, CallDialugeDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", String.valueOf(phoneNumber.getNationalNumber()));
        intent.putExtra("cc", String.valueOf(phoneNumber.getCountryCode()));
        intent.putExtra("calltype", callType);
        intent.putExtra("time", new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(callStart)));
        context.startActivity(intent);
    }

    /**
     * A number without + is read in the country of the device's network (or of its locale).
     */
    private PhoneNumber parse(Context context, String number) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony.getNetworkCountryIso();
        if (region == null || region.equals("")) {
            region = Locale.getDefault().getCountry();
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, region.toUpperCase(Locale.US));
        } catch (Exception e) {
            return null;
        }
    }

    private void endCallIfBlocked(Context context, String number) {
        PhoneNumber phoneNumber = parse(context, number);
        if (phoneNumber == null || PrefUtils.getBlockUserInfo(context).equals("")) {
            return;
        }
        List<BlockData> blockList = new Gson().fromJson(PrefUtils.getBlockUserInfo(context),
                new TypeToken<List<BlockData>>() {
                }.getType());
        BlockData blockData = new BlockData();
        blockData.setBlockNumber(String.valueOf(phoneNumber.getNationalNumber()));
        if (blockList.contains(blockData) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        }
    }
}
