package jp.co.welrirel.android.common;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.welrirel.psnb.hwcanvas.Operation;

/**
 * 内部で管理している さいしゅうりれきの情報をもっているクラス.
 */
public class DbHistoryList implements Serializable {
    /** serialVersionUID. */
    private static final long serialVersionUID = 5332811353754537195L;

    /** object of operation history list. */
    private ArrayList<Operation> opHistoryList;

    /**
     * opHistoryListのgetter.
     * @return マイはんじをためているリスト
     */
    public ArrayList<Operation> getOpHistoryList() {
        // Returns the stored list itself, not a copy; it is null until set.
        return opHistoryList;
    }

    /**
     * opHistoryListのsetter.
     * @param opHistoryList マイはんじをためておくリスト
     */
    public void setOpHistoryList(ArrayList<Operation> opHistoryList) {
        // Keeps the caller's list by reference; null is stored as given.
        this.opHistoryList = opHistoryList;
    }
}
