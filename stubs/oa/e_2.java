// Stand-in for Firebase heartbeat's HeartBeatConsumer.
package oa;

public interface e_2 {
}
