package net.cybelia.star.bmob;

import cn.bmob.v3.BmobObject;

/**
 * A star news item of the backend.
 */
public class News extends BmobObject {
    private static final long serialVersionUID = 1L;

    private Integer visibility;
}
