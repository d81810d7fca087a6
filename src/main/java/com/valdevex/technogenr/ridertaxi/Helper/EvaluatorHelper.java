/*
 * Maps exact strings to callbacks: evaluateStatus calls one of five status methods and
 * evaluateCarType one of four car-type methods. Any other string, including another letter case
 * such as "Searching", calls nothing, and a null string throws NullPointerException in the switch.
 */
package com.valdevex.technogenr.ridertaxi.Helper;

/**
 * Turns the rider status and car type strings into callbacks.
 */
public class EvaluatorHelper {

    public interface StatusEvaluatorInterface {
        void onSearching();

        void onStarted();

        void onNavigation();

        void onPickedUp();

        void onDropped();
    }

    public interface CarTypeEvaluatorInterface {
        void isAuto();

        void isMini();

        void isMicro();

        void isSedan();
    }

    public static void evaluateStatus(String status, StatusEvaluatorInterface listener) {
        switch (status) {
            case "SEARCHING":
                listener.onSearching();
                break;
            case "STARTED":
                listener.onStarted();
                break;
            case "NAVIGATION":
                listener.onNavigation();
                break;
            // The matched status has a space, not an underscore.
            case "PICKED UP":
                listener.onPickedUp();
                break;
            case "DROPPED":
                listener.onDropped();
                break;
        }
    }

    public static void evaluateCarType(String carType, CarTypeEvaluatorInterface listener) {
        // Car types are matched in lower case, while statuses above are upper case.
        switch (carType) {
            case "auto":
                listener.isAuto();
                break;
            case "mini":
                listener.isMini();
                break;
            case "micro":
                listener.isMicro();
                break;
            case "sedan":
                listener.isSedan();
                break;
        }
    }
}
