// Stand-in for the Mob SMSSDK's EventHandler: the callback SMSSDK reports each event's result to.
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
