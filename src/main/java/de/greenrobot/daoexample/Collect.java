package de.greenrobot.daoexample;

/** Entity mapped to table COLLECT: a favourite file, by its bare name; type 1 picture, 0 video. */
public class Collect {

	private Long id;
	private String name;
	private int type;

	public Collect(Long id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
