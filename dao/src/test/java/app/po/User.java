/*
 * Plain entity with an Integer id, a name and an age, each behind a getter and setter. The
 * two-argument constructor leaves id null, and the tests use it to build rows that get an id on
 * insert.
 */
package app.po;

public class User {
	private Integer id;
	private String name;
	private Integer age;

	public User() {
	}

	public User(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}
