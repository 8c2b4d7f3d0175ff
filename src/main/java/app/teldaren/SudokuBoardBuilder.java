/*
 * Creates the 81 Sudoku cell buttons on the calling thread, stores them in activity.cellButtons
 * and queues each addView on the UI thread. It then queues one more task that wires restart and
 * the nine number buttons, generates a puzzle and starts the ticker. Selection is shared through
 * activity.selectedRow and selectedCol, where -1 means no cell is chosen, and the cell, clear and
 * number handlers all read it. Placed digits live in activity.puzzle with 0 as empty, and
 * givenCells marks cells the player may not change. Queued UI tasks run in order, so the setup
 * follows the last addView.
 */
package app.teldaren;

import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gamescollection.R;
import com.example.gamescollection.SudokuActivity;

/**
 * Builds the 9x9 Sudoku board and wires up the cell, clear, restart and
 * number button listeners, then generates a puzzle and starts the timer.
 */
public final class SudokuBoardBuilder implements Runnable {

    public final SudokuActivity activity;

    public SudokuBoardBuilder(SudokuActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                Button button = new Button(activity);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Zero size plus weight 1 on both specs makes GridLayout share its space equally
                // among the nine rows and nine columns.
                params.width = 0;
                params.height = 0;
                params.rowSpec = GridLayout.spec(row, 1f);
                params.columnSpec = GridLayout.spec(col, 1f);
                button.setLayoutParams(params);
                button.setMinWidth(40);
                button.setMinHeight(40);
                button.setTextColor(activity.getResources().getColor(R.color.colorText));
                button.setBackground(activity.getResources().getDrawable(R.drawable.sudoku_cell));
                button.setTextSize(18f);

                // Copies of the loop indices, because the listener below needs final values fixed
                // to this cell.
                final int cellRow = row;
                final int cellCol = col;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the plain background on the previously selected cell before
                        // highlighting this one, so at most one cell shows the selected drawable.
                        // The -1 check skips this on the first tap.
                        if (activity.selectedRow != -1 && activity.selectedCol != -1) {
                            activity.cellButtons[activity.selectedRow][activity.selectedCol].setBackground(
                                activity.getResources().getDrawable(R.drawable.sudoku_cell));
                        }
                        activity.selectedRow = cellRow;
                        activity.selectedCol = cellCol;
                        activity.cellButtons[activity.selectedRow][activity.selectedCol].setBackground(
                            activity.getResources().getDrawable(R.drawable.sudoku_cell_selected));
                    }
                });
                // Clear ignores the tap when nothing is selected or the cell is a given. Otherwise
                // it writes 0, the empty marker, so the win check sees the cell as unfilled again.
                activity.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.selectedRow != -1 && activity.selectedCol != -1 && !activity.givenCells[activity.selectedRow][activity.selectedCol] && activity.cellButtons != null) {
                            activity.cellButtons[activity.selectedRow][activity.selectedCol].setText("");
                            activity.puzzle[activity.selectedRow][activity.selectedCol] = 0;
                            activity.updateCellColors();
                        }
                    }
                });
                // Storing into cellButtons before the button is attached lets the handlers reach
                // any cell by its coordinates.
                activity.cellButtons[row][col] = button;

                // The button is created and stored here but attached on the UI thread, since
                // changes to the view hierarchy belong there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.gridLayout.addView(button);
                    }
                });
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restart picks the count passed to generatePuzzle from the difficulty: hard 60,
                // medium 50, and anything else, including null, 40.
                activity.restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (activity.difficulty != null ? activity.difficulty : "easy") {
                            case "hard": SudokuActivity.generatePuzzle(activity, 60); break;
                            case "medium": SudokuActivity.generatePuzzle(activity, 50); break;
                            default: SudokuActivity.generatePuzzle(activity, 40);
                        }
                    }
                });
                // numberButtons index i enters digit i + 1, so index 0 is 1 and index 8 is 9. num
                // is copied into a final local for the listener.
                for (int i = 0; i < 9; i++) {
                    final int num = i + 1;
                    activity.numberButtons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input is ignored when no cell is selected or the selected cell is a
                            // given.
                            if (activity.selectedRow != -1 && activity.selectedCol != -1 && !activity.givenCells[activity.selectedRow][activity.selectedCol] && activity.cellButtons != null) {
                                boolean duplicateExists = false;
                                // The duplicate scan runs only while duplicateToggle is checked.
                                // With it off, any digit is placed directly.
                                if (activity.duplicateToggle.isChecked()) {
                                    // Check row
                                    for (int c = 0; c < 9; c++) {
                                        // Each scan skips the selected cell itself, so retyping
                                        // the digit already there, or replacing it, is not
                                        // reported as a clash.
                                        if (c != activity.selectedCol && activity.puzzle[activity.selectedRow][c] == num) {
                                            duplicateExists = true;
                                            break;
                                        }
                                    }
                                    if (!duplicateExists) {
                                        // Check column
                                        for (int r = 0; r < 9; r++) {
                                            if (r != activity.selectedRow && activity.puzzle[r][activity.selectedCol] == num) {
                                                duplicateExists = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!duplicateExists) {
                                        // Check 3x3 grid
                                        int startRow = activity.selectedRow - activity.selectedRow % 3;
                                        int startCol = activity.selectedCol - activity.selectedCol % 3;
                                        for (int r = startRow; r < startRow + 3; r++) {
                                            for (int c = startCol; c < startCol + 3; c++) {
                                                if (r != activity.selectedRow || c != activity.selectedCol) {
                                                    if (activity.puzzle[r][c] == num) {
                                                        duplicateExists = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The inner break leaves only the column loop, so this
                                            // check ends the row loop too.
                                            if (duplicateExists) break;
                                        }
                                    }
                                    if (duplicateExists) {
                                        // On a clash the digit is not placed. The toast says the
                                        // number already exists in the current row, column or 3x3
                                        // box.
                                        Toast.makeText(activity, "数字 " + num + " 在当前行、列或九宫格中已存在", Toast.LENGTH_SHORT).show();
                                        // Highlight duplicate cells
                                        activity.updateCellColors();
                                        for (int c = 0; c < 9; c++) {
                                            if (activity.puzzle[activity.selectedRow][c] == num) {
                                                TextView cellView = activity.cellButtons[activity.selectedRow][c];
                                                cellView.setTextColor(activity.getResources().getColor(R.color.colorMinesweeper3));
                                            }
                                        }
                                        for (int r = 0; r < 9; r++) {
                                            if (activity.puzzle[r][activity.selectedCol] == num) {
                                                TextView cellView = activity.cellButtons[r][activity.selectedCol];
                                                cellView.setTextColor(activity.getResources().getColor(R.color.colorMinesweeper3));
                                            }
                                        }
                                        int startRow = activity.selectedRow - activity.selectedRow % 3;
                                        int startCol = activity.selectedCol - activity.selectedCol % 3;
                                        for (int r = startRow; r < startRow + 3; r++) {
                                            for (int c = startCol; c < startCol + 3; c++) {
                                                if (activity.puzzle[r][c] == num) {
                                                    TextView cellView = activity.cellButtons[r][c];
                                                    cellView.setTextColor(activity.getResources().getColor(R.color.colorMinesweeper3));
                                                }
                                            }
                                        }
                                        // Returning here leaves puzzle and the cell text
                                        // unchanged.
                                        return;
                                    }
                                }
                                activity.updateCellColors();
                                // The digit goes into both the button text and puzzle, and puzzle
                                // is what the duplicate and win checks read.
                                activity.cellButtons[activity.selectedRow][activity.selectedCol].setText(String.valueOf(num));
                                activity.puzzle[activity.selectedRow][activity.selectedCol] = num;
                                // The win check runs only when a solution exists, the board is not
                                // already solved and no cell is 0. A full but wrong board shows
                                // incorrect_solution.
                                if (activity.solution != null && !activity.isComplete) {
                                    // Any 0 ends the scan early. The board counts as complete only
                                    // when all 81 cells hold a digit.
                                    boolean isComplete = true;
                                    for (int r = 0; r < 9; r++) {
                                        for (int c = 0; c < 9; c++) {
                                            if (activity.puzzle[r][c] == 0) {
                                                isComplete = false;
                                                break;
                                            }
                                        }
                                        if (!isComplete) break;
                                    }
                                    if (isComplete) {
                                        // Compares every cell with activity.solution. A single
                                        // mismatch gives incorrect_solution and leaves isComplete
                                        // false, so the player can keep editing and the check runs
                                        // again on the next entry.
                                        boolean isCorrect = true;
                                        for (int r = 0; r < 9; r++) {
                                            for (int c = 0; c < 9; c++) {
                                                if (activity.puzzle[r][c] != activity.solution[r][c]) {
                                                    isCorrect = false;
                                                    break;
                                                }
                                            }
                                            if (!isCorrect) break;
                                        }
                                        int messageId;
                                        if (isCorrect) {
                                            // Setting isComplete stops later entries from
                                            // re-running this check and saving another score.
                                            activity.isComplete = true;
                                            // The guard stops the timer only if it is still
                                            // running.
                                            if (activity.timerRunning) {
                                                activity.timerRunning = false;
                                                activity.timerHandler.removeCallbacks(activity.ticker);
                                            }
                                            // Score example: medium solved in 120 s gives 2000 -
                                            // 1200 = 800. After 190 s it floors at 100. A null
                                            // difficulty counts as easy; an unknown one starts from
                                            // 0, so it scores 100.
                                            int baseScore = 0;
                                            switch (activity.difficulty != null ? activity.difficulty : "easy") {
                                                case "easy": baseScore = 1000; break;
                                                case "medium": baseScore = 2000; break;
                                                case "hard": baseScore = 3000; break;
                                            }
                                            int timePenalty = activity.elapsedSeconds * 10;
                                            int score = Math.max(100, baseScore - timePenalty);
                                            // The raw difficulty goes to the score store and the
                                            // progress tracker, so a null difficulty is passed on
                                            // as null even though it was scored as easy.
                                            activity.scoreStore.saveScore(score, "sudoku", activity.difficulty);
                                            activity.progressTracker.advanceLevel("sudoku", activity.difficulty);
                                            // The local level count and its display advance
                                            // together with the tracked progress.
                                            activity.level++;
                                            activity.showLevel();
                                            messageId = R.string.you_win;
                                        } else {
                                            messageId = R.string.incorrect_solution;
                                        }
                                        // Win and wrong-solution outcomes share one toast. A board
                                        // with empty cells shows nothing.
                                        Toast.makeText(activity, activity.getString(messageId), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                }
                // The first puzzle uses the same difficulty mapping as restart.
                switch (activity.difficulty != null ? activity.difficulty : "easy") {
                    case "hard": SudokuActivity.generatePuzzle(activity, 60); break;
                    case "medium": SudokuActivity.generatePuzzle(activity, 50); break;
                    default: SudokuActivity.generatePuzzle(activity, 40);
                }
                // The ticker is posted only when it is not already running, so a second ticker
                // chain is not started.
                if (!activity.timerRunning) {
                    activity.timerRunning = true;
                    activity.timerHandler.post(activity.ticker);
                }
            }
        });
    }
}
