// Stand-in for the base of parse-event receivers that walk a recorded parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

/**
 * A receiver of replayed events; subclasses override the events they need.
 */
public class EchoContext extends IContextImpl {
}
