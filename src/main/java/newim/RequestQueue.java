/*
 * First-in first-out queue of pending request records that the poll thread adds to and other code
 * takes from, with hasPending telling whether any remain.
 */
package newim;

import java.util.Vector;

// 询/答队列
class RequestQueue {
    // 是否被选中(高亮显示)
    boolean highlighted;
    // 等待队列
    Vector requests;
    // 是否有积累未处理的请求
    boolean hasPending;
    // 闪烁状态，每次重绘翻转
    boolean blinkPhase;
    // 构造器
    public RequestQueue()
    {
        hasPending=false;
        blinkPhase=false;
        highlighted=true;
        requests=new Vector();
    }
    // 加
    synchronized public void enqueue(String[] value)
    {
        requests.addElement(value);
        setHasPending(true);
    }
    // 设置是否有累积请求
    synchronized public void setHasPending(boolean pending)
    {
        hasPending=pending;
    }
    // 取
    public String[] poll()
    {
        // Returns null on an empty queue and clears hasPending once the last entry is taken.
        // Unlike enqueue, it is not synchronized.
        String[] ret=null;
        if (requests.size()>0)
        {
            ret=(String[])requests.elementAt(0);
            requests.removeElementAt(0);
        }
        if (requests.size()==0)
            setHasPending(false);
        return ret;
    }

}
