/*
 * Lists sort orders, each paired with a numeric type code and a flag for whether a time period
 * must go with it; getSorting turns a code back into its constant.
 */
package com.soldeno.feedster.sdks.reddit_jraw.paginators;

/**
 * [INTERNAL] The sorting algorithm that is used when grabbing contributions
 */
public enum Sorting {
    HOT(1),
    GILDED(4),
    NEW(2),
    RISING(3),
    /**
     * CONTROVERSIAL and TOP are the only sorts that require a time period.
     */
    CONTROVERSIAL(true, 5),
    TOP(true, 0),
    BEST(6);

    private boolean requiresTimePeriod;
    private int type;

    Sorting(int sortingType){
        this(false, sortingType);
    }

    Sorting(boolean requiresTimePeriod, int type){
        this.requiresTimePeriod = requiresTimePeriod;
        this.type = type;
    }

    public boolean requiresTimePeriod() {
        return requiresTimePeriod;
    }

    public int getType() {
        return type;
    }

    /**
     * Inverse of getType for codes 0 to 6, so 5 gives CONTROVERSIAL; the codes differ from
     * declaration order, so ordinal() cannot stand in for them.
     */
    public static Sorting getSorting(int sortingType){
        switch (sortingType){
            case 0: return Sorting.TOP;
            case 1: return Sorting.HOT;
            case 2: return Sorting.NEW;
            case 3: return Sorting.RISING;
            case 4: return Sorting.GILDED;
            case 5: return Sorting.CONTROVERSIAL;
            case 6: return Sorting.BEST;
            // Any unknown code, such as -1 or 7, falls back to TOP.
            default: return Sorting.TOP;
        }
    }
}
