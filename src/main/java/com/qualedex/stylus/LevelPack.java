package com.qualedex.stylus;

public class LevelPack {

    // how many level package do we have
    public static final int LEVEL_PACKS = 15;
    // 15 levels per pack
    public static final int LEVELS_PER_PACK = 15;

    // reference to level object
    private Level level;
    // how many levels of each level pack are solved
    private int[] levelsSolved;
    // has the level pack been solved with perfect score
    private boolean[] perfectScore;

    // constructor. Needs reference to level
    LevelPack(Level level){
        this.level = level;
        this.levelsSolved = new int[LEVEL_PACKS];
        this.perfectScore = new boolean[LEVEL_PACKS];
        for (int i = 0; i< LEVEL_PACKS; i++){
            // -1 means calcScores has not run yet. After it runs, each entry is a count from 0 to
            // 15.
            this.levelsSolved[i] = -1;
            this.perfectScore[i] = false;
        }
    }

    // calculate the scores per level pack
    public void calcScores () {
        int i;
        for (int index = 0; index<LEVEL_PACKS; index++){
            // level package counter for loop
            int packCounter;
            // solved levels per level package
            int solved = 0;
            // level perfect solved levels per level package
            boolean perfect = true;
            // get level number for the levelPack
            for (packCounter = 0+index*LEVELS_PER_PACK; packCounter<(0+1+index)*LEVELS_PER_PACK; packCounter++) {
                // solved?
                if (this.level.getScore(packCounter + 1) != -1){
                    // Levels beyond levelsAvailable return -1 from getScore, so they count as
                    // unsolved.
                    solved++;
                }
            }
            // write back
            this.levelsSolved[index] = solved;
            // now set the perfect score bits
            perfect = true;
            // A pack is perfect only if all 15 of its levels are perfect. Any level beyond
            // levelsAvailable makes the whole pack not perfect.
            for (i=0+index*LEVELS_PER_PACK; i<(0+1+index)*LEVELS_PER_PACK; i++) {
                // if already false don't call function again
                perfect = perfect && this.level.isPerfectScore(i+1);
            }
            // write back
            this.perfectScore[index] = perfect;
        }
    }

    // return how many levels were solved of that levelpackage
    public int levelsSolved(int letter){
        // The argument is the 0-based pack index 0..14. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return this.levelsSolved[letter];
    }

    // return wether the level package was completed without any moves being lost
    public boolean isPerfectScore(int letter) {
        return this.perfectScore[letter];
    }

}
