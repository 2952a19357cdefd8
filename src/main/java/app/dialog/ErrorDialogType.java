/*
 * Lists the error and notice dialogs the app can show, each with a numeric code and string
 * resource ids for its title and message. fromCode turns a text code into a constant in two steps.
 * First a chain of string checks picks an int, then that int goes through EnumCodes.ordinal and
 * switches on the returned value pick the constant. SYSTEM is the result whenever a step finds no
 * match.
 */
package app.dialog;

import app.support.EnumCodes;

import jp.co.quaroro.scout.R;

/**
 * エラーダイアログの種別を定義する列挙型クラス
 */
public enum ErrorDialogType {

    /**
     * 不明なエラー.
     */
    FREE(1, R.string.dialog_e00_title, R.string.dialog_e00_message),
    /**
     * サーバーエラー.
     */
    SERVER(2, R.string.dialog_e01_title, R.string.dialog_e01_message),
    /**
     * インターフェースエラー.
     */
    IF_CONNECT(3, R.string.dialog_e02_title, R.string.dialog_e02_message),
    /**
     * ネットワークエラー.
     */
    NW_CONNECT(4, R.string.dialog_e03_title, R.string.dialog_e03_message),
    /**
     * 内部エラー.
     */
    INTERNAL(5, R.string.dialog_e04_title, R.string.dialog_e04_message),
    /**
     * システムエラー.
     */
    SYSTEM(6, R.string.dialog_e05_title, R.string.dialog_e05_message),
    /**
     * 位置情報エラー.
     */
    LOCATION(7, R.string.dialog_e06_title, R.string.dialog_e06_message),
    /**
     * 認証エラー.
     */
    AUTH(8, R.string.dialog_e07_title, R.string.dialog_e07_message),

    /**
     * ANTS接続エラー.
     */
    ANTS_CONNECT(15, R.string.dialog_e50_title, R.string.dialog_e50_message),
    /**
     * 会員登録エラー.
     */
    USR_REGIST_ERROR(16, R.string.dialog_regist_err_title, R.string.dialog_regist_err_body),
    /**
     * ショップ情報の取得に失敗.
     */
    SHOP_SERACH_LOCATION_FAIL(18, R.string.dialog_i02_title, R.string.dialog_i02_message),
    /**
     * Tポイントエラー.
     */
    TPOINT_00(19, R.string.dialog_e00_title, R.string.dialog_e00_message),
    /**
     * Tポイントエラー（T10）.
     */
    TPOINT_10_ERROR(20,R.string.dialog_tpoint_title, R.string.dialog_tp_10_message),
    /**
     * Tポイントエラー（T11）.
     */
    TPOINT_11_ERROR(21,R.string.dialog_tpoint_title, R.string.dialog_tp_11_message),
    /**
     * Tポイントエラー（T22）.
     */
    TPOINT_22_ERROR(22,R.string.dialog_tpoint_title, R.string.dialog_tp_22_message),
    /**
     * Tポイントエラー（T80）.
     */
    TPOINT_80_ERROR(23,R.string.dialog_tpoint_title, R.string.dialog_tp_80_message),
    /**
     * Tポイントエラー（T16）.
     */
    TPOINT_16_ERROR(24,R.string.dialog_tpoint_title, R.string.dialog_tp_16_message),
    /**
     * Tポイントエラー（T18）.
     */
    TPOINT_18_ERROR(25,R.string.dialog_tpoint_title, R.string.dialog_tp_18_message),
    /**
     * Tポイントエラー（T90）.
     */
    TPOINT_90_ERROR(26,R.string.dialog_tpoint_title, R.string.dialog_tp_90_message),
    /**
     * Tポイントエラー（T99）.
     */
    TPOINT_99_ERROR(27,R.string.dialog_tpoint_title, R.string.dialog_tp_99_message),
    /**
     * Tポイントエラー（T04）.
     */
    TPOINT_04_ERROR(28,R.string.dialog_tpoint_title, R.string.dialog_tp_04_message),
    /**
     * TポイントIDエラー（ID22）.
     */
    TPOINT_ID_22_ERROR(29,R.string.dialog_tpoint_title, R.string.dialog_tp_id22_message),
    /**
     * TポイントIDエラー（TID80）.
     */
    TPOINT_ID_80_ERROR(30,R.string.dialog_tpoint_title, R.string.dialog_tp_id80_message),
    /**
     * TポイントIDエラー（TID90）.
     */
    TPOINT_ID_90_ERROR(31,R.string.dialog_tpoint_title, R.string.dialog_tp_id90_message),
    /**
     * TポイントIDエラー（TID99）.
     */
    TPOINT_ID_99_ERROR(32,R.string.dialog_tpoint_title, R.string.dialog_tp_id99_message),

    /**
     * QCMメンテナンス.
     */
    QCM_MENTE(33,R.string.dialog_qcm_title, R.string.dialog_qcm_01_message),

    /**
     * 読み取りエラー.
     */
    BARCODE_ERROR(34,R.string.dialog_barcode_title, R.string.dialog_barcode_message),

    /**
     * 招待成功.
     */
    SANPOU_INVITE_OK(35,R.string.dialog_sanpou_title, R.string.dialog_sanpou_invite_ok_message),

    /**
     * 招待エラー.
     */
    SANPOU_INVITE_ERROR(36,R.string.dialog_sanpou_title, R.string.dialog_sanpou_invite_error)

;

    /**
     * Number fixed per constant. fromCode never reads this field; it uses its own ints, and some
     * of those (9 to 14 and 17) match no constant's code.
     */
    private int code;
    /**
     * String resource id of the dialog title. TPOINT_10_ERROR through TPOINT_ID_99_ERROR share
     * dialog_tpoint_title, and TPOINT_00 reuses the ids of FREE.
     */
    private int titleRes;
    /**
     * String resource id of the dialog body text.
     */
    private int messageRes;

    /**
     * コードを判別する
     * @param code コード
     * @return エラーダイアログの種別
     */
    public static ErrorDialogType fromCode(String code) {
        // Matching uses equals on the literal, so a null code or one with different letter case
        // falls through to the final else. For example, "e00" gives 6, not 1.
        int codeValue = 0;
        if ("E00".equals(code)) {
            codeValue = 1;
        } else if ("E01".equals(code)) {
            codeValue = 2;
        } else if ("E02".equals(code)) {
            codeValue = 3;
        } else if ("E03".equals(code)) {
            codeValue = 4;
        } else if ("E04".equals(code)) {
            codeValue = 5;
        } else if ("E05".equals(code)) {
            codeValue = 6;
        } else if ("E06".equals(code)) {
            codeValue = 7;
        } else if ("E07".equals(code)) {
            codeValue = 8;
        } else if ("E08".equals(code)) {
            // E08 to E13 give 9 to 14, numbers that no constant carries as its code.
            codeValue = 9;
        } else if ("E09".equals(code)) {
            codeValue = 10;
        } else if ("E10".equals(code)) {
            codeValue = 11;
        } else if ("E11".equals(code)) {
            codeValue = 12;
        } else if ("E12".equals(code)) {
            codeValue = 13;
        } else if ("E13".equals(code)) {
            codeValue = 14;
        } else if ("I01".equals(code)) {
            // I01 gives 17, which no constant carries. I02 gives 18, the code of
            // SHOP_SERACH_LOCATION_FAIL.
            codeValue = 17;
        } else if ("I02".equals(code)) {
            codeValue = 18;
        } else if ("T10".equals(code)) {
            // Each string from here on gives the code of the constant it names. For example, T10
            // gives 20, the code of TPOINT_10_ERROR.
            codeValue = 20;
        } else if ("T11".equals(code)) {
            codeValue = 21;
        } else if ("T22".equals(code)) {
            codeValue = 22;
        } else if ("T80".equals(code)) {
            codeValue = 23;
        } else if ("T16".equals(code)) {
            codeValue = 24;
        } else if ("T18".equals(code)) {
            codeValue = 25;
        } else if ("T90".equals(code)) {
            codeValue = 26;
        } else if ("T99".equals(code)) {
            codeValue = 27;
        } else if ("T04".equals(code)) {
            codeValue = 28;
        } else if ("ID22".equals(code)) {
            // ID22 is matched without a leading T, unlike TID80, TID90 and TID99.
            codeValue = 29;
        } else if ("TID80".equals(code)) {
            codeValue = 30;
        } else if ("TID90".equals(code)) {
            codeValue = 31;
        } else if ("TID99".equals(code)) {
            codeValue = 32;
        } else if ("QCM01".equals(code)) {
            codeValue = 33;
        } else if ("B01".equals(code)) {
            codeValue = 34;
        } else if ("S01".equals(code)) {
            codeValue = 35;
        } else if ("S02".equals(code)) {
            codeValue = 36;
        } else {
            // Unknown codes get 6, the same int as E05, so they take whatever path E05 takes. No
            // branch in this chain gives 15, 16 or 19.
            codeValue = 6;
        }

        // This default stands whenever the returned value hits no case below, for example 18 or
        // any value from 8 to 16.
        ErrorDialogType resultValue = ErrorDialogType.SYSTEM;
        // The branches below check the value returned by EnumCodes.ordinal, not codeValue itself.
        int result = EnumCodes.ordinal(codeValue);
        // Each case label is one less than the code of the constant it picks: case 0 gives FREE
        // (code 1), and 17 gives SHOP_SERACH_LOCATION_FAIL (code 18).
        if (result == 17) {
            resultValue = ErrorDialogType.SHOP_SERACH_LOCATION_FAIL;
        } else {
            // Values 0 to 7 map in order to the first eight constants, FREE through AUTH.
            switch (result) {
                case 0:
                    resultValue = ErrorDialogType.FREE;
                    break;
                case 1:
                    resultValue = ErrorDialogType.SERVER;
                    break;
                case 2:
                    resultValue = ErrorDialogType.IF_CONNECT;
                    break;
                case 3:
                    resultValue = ErrorDialogType.NW_CONNECT;
                    break;
                case 4:
                    resultValue = ErrorDialogType.INTERNAL;
                    break;
                case 5:
                    resultValue = ErrorDialogType.SYSTEM;
                    break;
                case 6:
                    resultValue = ErrorDialogType.LOCATION;
                    break;
                case 7:
                    resultValue = ErrorDialogType.AUTH;
                    break;
                default:
                        // Values 19 to 31 are settled by this inner switch. The next switch
                        // matches none of them, so the choice stands.
                        switch (result) {
                            case 19:
                                resultValue = ErrorDialogType.TPOINT_10_ERROR;
                                break;
                            case 20:
                                resultValue = ErrorDialogType.TPOINT_11_ERROR;
                                break;
                            case 21:
                                resultValue = ErrorDialogType.TPOINT_22_ERROR;
                                break;
                            case 22:
                                resultValue = ErrorDialogType.TPOINT_80_ERROR;
                                break;
                            case 23:
                                resultValue = ErrorDialogType.TPOINT_16_ERROR;
                                break;
                            case 24:
                                resultValue = ErrorDialogType.TPOINT_18_ERROR;
                                break;
                            case 25:
                                resultValue = ErrorDialogType.TPOINT_90_ERROR;
                                break;
                            case 26:
                                resultValue = ErrorDialogType.TPOINT_99_ERROR;
                                break;
                            case 27:
                                resultValue = ErrorDialogType.TPOINT_04_ERROR;
                                break;
                            case 28:
                                resultValue = ErrorDialogType.TPOINT_ID_22_ERROR;
                                break;
                            case 29:
                                resultValue = ErrorDialogType.TPOINT_ID_80_ERROR;
                                break;
                            case 30:
                                resultValue = ErrorDialogType.TPOINT_ID_90_ERROR;
                                break;
                            case 31:
                                resultValue = ErrorDialogType.TPOINT_ID_99_ERROR;
                                break;
                    }

                    // This switch runs for every value that reaches default, including those the
                    // inner switch already handled. Only 32 to 35 match here.
                    switch (result) {
                        case 32:
                            resultValue = ErrorDialogType.QCM_MENTE;
                            break;
                        case 33:
                            resultValue = ErrorDialogType.BARCODE_ERROR;
                            break;
                        case 34:
                            resultValue = ErrorDialogType.SANPOU_INVITE_OK;
                            break;
                        case 35:
                            resultValue = ErrorDialogType.SANPOU_INVITE_ERROR;
                            break;
                    }
            }
        }

        // The result is never null, because it starts as SYSTEM and every branch assigns a
        // constant.
        return resultValue;
    }

    /**
     * コンストラクタ
     * @param code コード
     * @param titleRes タイトル描画ID
     * @param messageRes メッセージ描画ID
     */
    ErrorDialogType(int code, int titleRes, int messageRes) {
        // These fields are set only here, once per constant, although they are not final.
        this.code = code;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    /**
     * コードを取得する
     * @return コード
     */
    public final int getCode() {
        // Returns the number given in the constant list, for example 34 for BARCODE_ERROR.
        return this.code;
    }

    /**
     * タイトルを表示するためのIDを取得
     * @return タイトルID
     */
    public final int getTitleRes() {
        // Pass this id to a resource lookup to get the text. FREE and TPOINT_00 return the same
        // id.
        return this.titleRes;
    }

    /**
     * メッセージを表示するためのIDを取得
     * @return メッセージID
     */
    public final int getMessageRes() {
        // Like the title id, it is shared: FREE and TPOINT_00 return the same message id.
        return this.messageRes;
    }
}
