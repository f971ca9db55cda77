/*
 * The message formatter that the loader's classes share.
 */
package oracle.aurora.server.tools.loadjava;

import oracle.aurora.util.msg.Msg;

class MkMsg {
    static final Msg mkMsg = new Msg();
}
