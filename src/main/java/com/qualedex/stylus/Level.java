package com.qualedex.stylus;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Class level
 * <p>
 * Class level holds all the relevant information for the level play (especially string representation of the level).
 * Also it holds highscores and bestscores.
 */
public class Level {
    // String representation of all levels
    private String[] levels;
    // Highscores of all levels: the highest score reached per level
    private int[] scores;
    // Bestscores of all levels: the best score reached per level
    private int[] bestScores;

    // Maximum number of levels that can be held
    public static final int MAX_NUMBER_OF_LEVELS = 225;

    // Number of levels read from the level file
    public int levelsAvailable;

    // Constructor clears all the data storage arrays.
    public Level() {
        // All three arrays are sized for the full 225 slots up front (LevelPack's 15 packs of 15
        // levels), so a level number never needs the arrays to grow.
        levels = new String[MAX_NUMBER_OF_LEVELS];
        scores = new int[MAX_NUMBER_OF_LEVELS];
        bestScores = new int[MAX_NUMBER_OF_LEVELS];
        for (int i=0; i<MAX_NUMBER_OF_LEVELS; i++){
            // -1 is the marker for "not solved yet" or "no best score known". All getters and
            // setScore rely on it as the starting value.
            scores[i] = -1;
            bestScores[i] = -1;
        }
    }

    /**
     * Returns the highscore of a level.
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     * @return the highscore value or -1 if the level hasn't been solved yet
     */
    public int getScore(int level){
        // Level numbers are 1-based; level 1 is index 0. Levels beyond levelsAvailable report -1
        // even if a value sits in the array.
        if (level<=levelsAvailable && level>=1) {
            return this.scores[level-1];
        } else {
            return -1;
        }
    }

    /**
     * Returns the bestscore of a level.
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     * @return the bestscore value or -1 if no bestscore is known for the level
     */
    public int getBestScore(int level){
        if (level<=levelsAvailable && level>=1) {
            return this.bestScores[level - 1];
        } else {
            return -1;
        }
    }

    /**
     * Detects if the level has been solved in best score
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     * @return true if the highscore of the level reaches its bestscore
     */
    public boolean isPerfectScore(int level){
        if (level<=levelsAvailable && level>=1) {
            // All three tests are needed. A score of -1 means unsolved, and a negative best score
            // means unknown. Example: best 24, score 24 gives true. Best -1, score 30 gives false.
            if (this.bestScores[level - 1]<=this.scores[level - 1] && this.scores[level - 1]!=-1 && this.bestScores[level - 1]>=0) {
                // This is indeed a perfect score
                return true;
            } else {
                // This is not a perfect score
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * isSolved says if a level has been solved
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     * @return true if the level has been solved
     */
    public boolean isSolved(int level){
        if (level<=levelsAvailable && level>=1) {
            // Any score other than -1 counts as solved, including 0.
            if (this.scores[level-1]==-1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Saves the highscores to file, followed by the bestscores
     */
    public boolean saveScores(Context context){
        // Write highscores
        boolean scoresSaved = false;
        // The file holds one value per line, in level order, for the first levelsAvailable
        // levels only. loadScores reads it back by line position.
        try (FileOutputStream fos = context.openFileOutput("phone_company_highscores.txt", Context.MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8")) {
            int i = 0;
            while (i < levelsAvailable) {
                osw.write(String.valueOf(this.scores[i]));
                osw.write('\n');
                i++;
            }
            osw.close();
            fos.close();
            scoresSaved = true;
        } catch (Exception e) {
                Log.e(GameConstants.LOG_NAME, "Exception in writing the score file");
                e.printStackTrace();
        }

        // With short-circuit &&, the best scores are only written if the highscores were written,
        // and false covers either failure.
        return scoresSaved && saveBestScores(context);

    }

    /**
     * Saves the bestscores to file
     */
    private boolean saveBestScores(Context context){
        // Write best scores
        boolean scoresSaved = false;
        try (FileOutputStream fos = context.openFileOutput("phone_company_bestscores.txt", Context.MODE_PRIVATE);
             OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8")) {
            int i = 0;
            while (i < levelsAvailable) {
                osw.write(String.valueOf(this.bestScores[i]));
                osw.write('\n');
                i++;
            }
            osw.close();
            fos.close();
            scoresSaved = true;
        } catch (Exception e) {
            Log.e(GameConstants.LOG_NAME, "Exception in writing the bestScore file");
            e.printStackTrace();
        }

        return scoresSaved;

    }

    /**
     * Loads the highscores from a file
     */
    public boolean loadScores(Context context) {
        boolean scoresLoaded = false;
        // Read highscores
        // A missing or unreadable file is caught below and gives false. The arrays keep the
        // values they had before.
        try (FileInputStream fis = context.openFileInput("phone_company_highscores.txt");
             InputStreamReader isr = new InputStreamReader(fis, "UTF-8")) {
            BufferedReader br = new BufferedReader(isr);
            int i = 0;
            String score = br.readLine();
            // Line n of the file goes to index n, which is level n+1.
            while (score!=null) {
                try {
                    this.scores[i] = Integer.parseInt(score);
                } catch (NumberFormatException e) {
                    // A non-numeric line stores -1 for that level, so it reads as unsolved instead
                    // of aborting the whole load.
                    this.scores[i] = -1;
                }
                score = br.readLine();
                i++;
            }
            isr.close();
            fis.close();
            scoresLoaded = true;
        } catch (Exception e) {
            Log.e(GameConstants.LOG_NAME, "Exception in reading the score file");
            e.printStackTrace();
        }
        // After the scores are loaded also load the best scores
        return scoresLoaded && loadBestScores(context);
    }

    /**
     * Loads the bestscores from a file
     */
    private boolean loadBestScores(Context context) {
        boolean scoresLoaded = false;
        // Read best scores
        try (FileInputStream fis = context.openFileInput("phone_company_bestscores.txt");
             InputStreamReader isr = new InputStreamReader(fis, "UTF-8")) {
            BufferedReader br = new BufferedReader(isr);
            int i = 0;
            String bestScore = br.readLine();
            while (bestScore!=null) {
                try {
                    this.bestScores[i] = Integer.parseInt(bestScore);
                } catch (NumberFormatException e) {
                    // A non-numeric line stores -1, so that level has no known best score and can
                    // never count as perfect.
                    this.bestScores[i] = -1;
                }
                bestScore = br.readLine();
                i++;
            }
            isr.close();
            fis.close();
            scoresLoaded = true;
        } catch (Exception e) {
            Log.e(GameConstants.LOG_NAME, "Exception in reading the bestScore file");
            e.printStackTrace();
        }
        return scoresLoaded;
    }

    /**
     * setScore: set a new score at the correct place
     * @param score to be set
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     */
    public void setScore(int score, int level){
        if (level<=levelsAvailable && level>=1) {
            // The stored score only ever rises. A lower score is ignored, and so is -1 or anything
            // below it, since the stored value starts at -1.
            if (this.scores[level - 1] < score) {
                this.scores[level - 1] = score;
            }
        }
    }

    /**
     * setBestScore: set a new bestScore at the correct place
     * @param bestScore to be set
     * @param level is the range from 1 to MAX_NUMBER_OF_LEVELS
     */
    public void setBestScore(int bestScore, int level){
        if (level<=levelsAvailable && level>=1) {
            // The stored best score only rises, for the same reason as in setScore.
            if (this.bestScores[level - 1] < bestScore) {
                this.bestScores[level - 1] = bestScore;
            }
        }
    }

    /**
     * getLevel returns the string of a level
     * @param level between 1 and MAX_NUMBER_OF_LEVELS
     * @return the level string or "failure" if the level is not available
     */
    public String getLevel(int level){
        if (level<=levelsAvailable && level>=1) {
            return levels[level-1];
        } else {
            // "failure" is returned as a sentinel string, not null, for any level outside
            // 1..levelsAvailable.
            return "failure";
        }
    }


    /**
     * readLevelFromFile
     *
     * reads the level file into the levels array
     */
    public void readLevelFromFile(Context context, int levelFileId){
        String line;
        int i = 0;
        try {
            // The level list always comes from the R.raw.level resource. levelFileId is only used
            // in the log messages.
            BufferedReader levelFile = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.level)));
            try {
                while (true) {
                    try {
                        line = levelFile.readLine();
                    } catch (IOException e) {
                        Log.e(GameConstants.LOG_NAME, "Error reading file " + levelFileId);
                        e.printStackTrace();
                        break;
                    }
                    //Loop can be ended if number of levels is exhausted or level contains "null-string"
                    if (line == null || i >= MAX_NUMBER_OF_LEVELS) {
                        break;
                    }
                    // Each line of the resource is one complete level string.
                    this.levels[i] = line;
                    i++;
                }
            } finally {
                try {
                    // The finally block closes the reader whether the loop ended normally, by
                    // break, or by an exception.
                    levelFile.close();
                } catch (IOException e) {
                    Log.e(GameConstants.LOG_NAME, "Error closing file " + levelFileId);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e(GameConstants.LOG_NAME, "Exception in reading the level file");
            e.printStackTrace();
        }
        // Levels read before an error are kept, so levelsAvailable counts only the lines actually
        // stored.
        this.levelsAvailable = i;

        // When nothing could be read, one built-in level is supplied. This keeps getLevel(1) valid
        // and levelsAvailable at least 1.
        if (levelsAvailable==0){
            levelsAvailable = 1;
            // Insert the first level as a dummy
            levels[0] = "eeeeeeeeeeeeeeeeeeeeePeeewwweeeeeeeeeePeeeeewwwwmmmmmeeeeeeeeeeewwwwmmmmmmeeeeeeeeewwwwwmmmmmeeeeeeeeeewwwwweemmeeeeeeeeeeewwwwweeeeeeeeeeeeeeeewwwweeeeeeeeeeeeeeeewwwweeeeeeeemmeeeeeeeeewweeeeeeemmeeeeeeeeewweeeeeemmeeereeeeeeewweeeeemmeeereeeeeeewweeeemmeeeeereeeeeewwweeeemeeerereeeeewwwwweemeeereeereeeewwewwweeeeereeereeewweewwweeeereeeeerrrrrreeewweeereeeeeeewwereeewweereeeeeeeewweereeewwereeeeeeeewweereeewwreeeeeeeeewweeereeewreeeeeeeeeweeeereeerweeeeeeeeeweeeeereerwwweeeeeewweeeeerereewwwweeeewweeeeeerreeeeeeeeeeweeeeeeereeeeeeeeeeewweeeeeerreeeeeeeeewweeeeeerereeeeeeeeewweeeeeereerrrreeeewweeeeeermmeeeereeeewweeeeeermmmeeeereewweeeeeeremmmeeeereewweeeeeeremmmmeeeerrrrrrrrrreemmmmeeeeewweeeeeeeeeemmmmeeeeeeeeeeeeeeeemmmmeeeeeeeemeeeeeeeemmmmeeeeeemmeeeeeeeemmmmeeeeeemmmeeeeeeeemmmeeeeeemmeeeeeeeeemmmeeeeeemmeeeeeeeeeemmmeeeeemmeeeeeeeeeemmmeeeeemmeeeeeeeeeeeemmeeemmmeeeeeeeeeeeemmeeemmmeeeeeeeeeeeeeeeemmmeeeeeeeeeeeeeeeeeemmmeeeeeeeeeeeeeeeemmmeeeeeeeeeeeeeeeeemmmeeeeeeeeeeeeeeeemmmeeeeeeeeeeeeeeeeeemmeeeeeeeeeeeeeeeeeemeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeewwweeeeeeeeeeeeeeeeewwwweeeeeeeeeeeeeeewwwwweeeeeeeeeeeeeeewwwwwweeeeeeeeeeeeeewwwwweeeeeeeeeePeeeeewwwweeeeeeePeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee+D0+B6+T7+C94++;24";
        }
    }

    /**
     * getTutorialLevel
     * Returns one of the two built-in tutorial levels.
     * @param levelNum number of the tutorial level (1 or 2)
     * @return the level string or "failure" for any other number
     */
    public String getTutorialLevel(int levelNum){
        // Only numbers 1 and 2 are valid here; these levels are not part of the levels array or
        // levelsAvailable.
        if (levelNum == 1)
            return  "mmmmmmmmmmwwwwwwrwwwemmmmmmmmemwwwwwrwwwemmmmmmeeeewwwwrwwwweeeeeeeeeeeeeewrwwwweeeeeeeeeeeeeerwwwwweerrrrrrrrrrrrreewwwereeeeeeeeeeeeeeewwwereeeeeeeeeeeeeeeewwreeeeeeeeeeeeeeeeewwreeeeeeeeeeeeeeeeeeweeeeeeeeeeeeeeeeeeeweeeeeeeeeeeeeeeeeeeeeeePeeeeeeeePeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeerrrrrrrrrrrrrreeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeemmmmeeeeeeeeeeeeeeemmmmmmeeeeeeeeeeeeeemmmmmmmmeeemeeeeeeemmmmmmmmmmemmeeemmmmmmmmmmmmmmmmmmmmmmmmmmmmmwwwmmmmwmmmmmmmmmmmwwwwwwwwwmmmmmmmmmwwwwwwwwwwwmmmmmmwwwwwwwwwwwwwweeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee+D0+B0+T0+C20++";
        else if (levelNum == 2)
            return  "mmmmmmmmmmwwwwwwrwwwemmmmmmmmemwwwwwrwwwemmmmmmeeeewwwwrwwwweeeeeeeeeeeeeewrwwwweeeeeeeeeeeeeerwwwwweerrrrrrrrrrrrreewwwereeeeeeeeeeeeeeewwwereeeeeeeeeeeeeeeewwreeeeeeeeeeeeeeeeewwreeeeeeeeeeeeeeeeeeweeeeeeeeeeeeeeeeeeeweeeeeeeeeeeeeeeeeeeeeeePeeeeeeeePeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeerrrrrrrrrrrrrreeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeereeeePeeeeeeeeePeeeeereeeeeeeeeeeeeeeeeeereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeemmmmeeeeeeeeeeeeeeemmmmmmeeeeeeeeeeeeeemmmmmmmmeeemeeeeeeemmmmmmmmmmemmeeemmmmmmmmmmmmmmmmmmmmmmmmmmmmmwwwmmmmwmmmmmmmmmmmwwwwwwwwwmmmmmmmmmwwwwwwwwwwwmmmmmmwwwwwwwwwwwwwweeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee+D0+B0+T1+C80++";
        else
            return "failure";
    }

}
