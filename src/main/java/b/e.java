package b;

import base.BaseActivity;

/**
 * Base of the screens that extend b.e; a LoginActivity is handed on where a BaseActivity is expected.
 */
public class e extends BaseActivity {
}
