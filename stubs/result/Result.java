// Stand-in for the result type a listener.ResultCallback accepts; only the type is used.
package result;

public interface Result {
}
