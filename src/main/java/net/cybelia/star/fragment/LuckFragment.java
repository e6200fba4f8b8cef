package net.cybelia.star.fragment;

/**
 * The daily luck page.
 */
public class LuckFragment extends BaseFragment {

    public static class LuckParam {
        /**
         * Today, tomorrow, week, month, year.
         */
        public static final int[] CATEGORIES = new int[]{0, 1, 2, 3, 4};
    }
}
