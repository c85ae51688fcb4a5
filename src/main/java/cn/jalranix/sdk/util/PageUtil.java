package cn.jalranix.sdk.util;

public class PageUtil {
	
	/**
	 * Public and mutable, so a change affects every later calculation in this class.
	 */
	public static int pageSize=30;

	/**
	 * 获取当前总页数
	 * @return 总页数
	 */
	public static int pageCount(int itemCount){
		// Ceiling division. Example: 61 items with size 30 give 3 pages, 60 items give 2, and 0
		// items give 0.
		int pages = 0;
		if(itemCount%pageSize == 0){
			pages = itemCount/pageSize;
		}else{
			pages = (itemCount/pageSize) + 1;
		}
		return pages;
	}
	
	
	/**
	 * 获取请求页的最大item索引
	 * @return 最大item索引
	 */
	public static int pageLimit(int page,int itemCount){
		// Exclusive end index of the given page, counted from 1, capped at itemCount. Example: page 3 of
		// 61 items gives 61, not 90.
		int offset = pageSize*page;
		if(offset<=itemCount){
			return offset;
		}else{
			return itemCount;
		}
	}
	
	/**
	 * 获取下一个索引数
	 * @param current 当前索引数
	 * @param max 最大索引数
	 * @return -1 当前索引数即最大索引数 表示没有下一个索引了
	 */
	public static int nextIndex(int current,int max){
		// Returns -1 when current is at least max, so max itself is never returned.
		int next=current;
		if(next>=max){
			next = -1;
		}else{
			next = next +1;
		}
		return next;
	}
	
    /**
     * 获取下一个索引数
     * @param current 当前索引数
     * @param max 最大索引数
     * @return -1 当前索引数大于最大索引数 表示没有下一个索引了
     */
    public static int nextIndexInclusive(int current,int max){
        // Allows current equal to max, so max+1 can be returned. Returns -1 only when current is
        // above max.
        int next=current;
        if(next>max){
            next = -1;
        }else{
            next = next +1;
        }
        return next;
    }
	
	

}
