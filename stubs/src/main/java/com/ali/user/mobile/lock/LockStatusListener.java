// Stand-in for the login SDK's gesture lock listener (com.ali.user.mobile.lock): told when a
// gesture starts and which cells it selected when it ends.
package com.ali.user.mobile.lock;

import java.util.ArrayList;

public interface LockStatusListener {
    void startMove();

    void finishMove(ArrayList<Cell> selectedCells);
}
