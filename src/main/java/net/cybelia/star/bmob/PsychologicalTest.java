package net.cybelia.star.bmob;

import cn.bmob.v3.BmobObject;

/**
 * A psychological test of the backend.
 */
public class PsychologicalTest extends BmobObject {
    private static final long serialVersionUID = 1L;

    private Integer visibility;
}
